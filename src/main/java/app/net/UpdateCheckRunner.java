/*
 * First stage of the version check for the splash activity. On a received payload it copies the
 * store URL and dismiss flag for the installed version code into AppGlobals. Then both methods
 * queue the same request on the shared request queue, with its listeners built around an
 * UpdateResultHandler for the same activity. The only way out of that path is a payload that fails
 * to parse, which throws before anything is queued.
 */
package app.net;

import android.content.Context;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.RequestQueueHolder;
import app.brt.ErrorListener;
import common.HeaderStringRequest;
import app.brt.StringResponseListener;

import com.geocod.bartolini.activity.BRT_Activity_Splash;

import app.xml.JsonException;
import app.xml.XmlNode;

import java.util.HashMap;
import java.util.Map;

public final class UpdateCheckRunner implements UpdateCheckCallback {

    public final BRT_Activity_Splash splashActivity;

    public UpdateCheckRunner(BRT_Activity_Splash splashActivity) {
        super();
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onVersionJsonReceived(String jsonPayload) {
        XmlNode androidNode;
        try {
            // If the android node is missing, or it has no entry for the installed version code,
            // storeUrl and dismissApp keep their previous values.
            androidNode = new XmlNode(jsonPayload).optNode("android");
            if (androidNode != null) {
                XmlNode versionNode = androidNode.optNode(AppUtils.getVersionCode());
                if (versionNode != null) {
                    AppGlobals.storeUrl = versionNode.getString("urlAppStore");
                    AppGlobals.dismissApp = versionNode.getBoolean("dismissApp");
                }
            }
        } catch (JsonException error) {
            // A malformed payload becomes an unchecked exception, so in that case no request is
            // queued.
            throw new RuntimeException(error);
        }
        Map<String, String> headers = new HashMap<>();
        UpdateResultHandler resultHandler = new UpdateResultHandler(splashActivity);
        Context appContext = AppUtils.appContext;
        RequestQueueHolder queue;
        // lazily creates the shared request queue
        synchronized (RequestQueueHolder.class) {
            // The check runs under the class lock so that two callers cannot both create a
            // RequestQueueHolder; later calls reuse the first instance.
            if (RequestQueueHolder.instance == null) {
                RequestQueueHolder.instance = new RequestQueueHolder(appContext);
            }
            queue = RequestQueueHolder.instance;
        }
        // The success and error listeners are both built around the same UpdateResultHandler.
        StringResponseListener listener = new StringResponseListener(resultHandler);
        ErrorListener errorListener = new ErrorListener(resultHandler);
        queue.add(new HeaderStringRequest("https://config.example/versioniapp.json", listener, errorListener, headers));
    }

    @Override
    public final void onNoUpdateNeeded() {
        Map<String, String> headers = new HashMap<>();
        UpdateResultHandler resultHandler = new UpdateResultHandler(splashActivity);
        Context appContext = AppUtils.appContext;
        RequestQueueHolder queue;
        // Same locked, create-once access to the shared queue as in onVersionJsonReceived.
        synchronized (RequestQueueHolder.class) {
            if (RequestQueueHolder.instance == null) {
                RequestQueueHolder.instance = new RequestQueueHolder(appContext);
            }
            queue = RequestQueueHolder.instance;
        }
        StringResponseListener listener = new StringResponseListener(resultHandler);
        ErrorListener errorListener = new ErrorListener(resultHandler);
        queue.add(new HeaderStringRequest("https://config.example/versioniapp.json", listener, errorListener, headers));
    }
}
