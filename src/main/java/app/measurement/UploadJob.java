/*
 * Handles an upload service's results and bind callbacks for one context object. That object is
 * either an AppMeasurementCore or an Android Context. Upload results are forwarded to the core.
 * Rebind and unbind are logged through a logger taken from the MeasurementContext for the Context.
 */
package app.measurement;

import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import java.util.Map;

public final class UploadJob implements ResultHandler {

    /**
     * Typed as Object because each constructor stores a different kind. Each method casts it back
     * to the kind it needs.
     */
    public final Object context;

    public UploadJob(AppMeasurementCore appMeasurementCore) {
        this.context = appMeasurementCore;
    }

    public UploadJob(Context context) {
        AppUtils.checkNotNull(context);
        this.context = context;
    }

    @Override
    public void onResult(String packageName, int result, Throwable error, byte[] response,
                         Map headers) {
        ((AppMeasurementCore) this.context).handleUpload(packageName, result, error, response, headers);
    }

    public void onRebind(Intent intent) {
        // A null intent is logged as an error rather than read, so it cannot throw here.
        if (intent == null) {
            getLogger().error.log("onRebind called with null intent");
        } else {
            final String action = intent.getAction();
            getLogger().info.logValue(action, "onRebind called. action");
        }
    }

    public void onUnbind(Intent intent) {
        if (intent == null) {
            getLogger().error.log("onUnbind called with null intent");
        } else {
            final String action = intent.getAction();
            getLogger().info.logValue(action, "onUnbind called for intent. action");
        }
    }

    public AppLogger getLogger() {
        // Casts context to Context, so this needs a Context-typed context such as one given to the
        // second constructor. The logger is made ready before it is returned.
        AppLogger logger = MeasurementContext.getInstance((Context) this.context, null).logger;
        MeasurementContext.ensureInitialized(logger);
        return logger;
    }
}
