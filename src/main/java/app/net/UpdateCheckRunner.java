package app.net;

import android.content.Context;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.CameraUpdate;
import app.brt.ErrorListener;
import common.HeaderStringRequest;
import app.brt.StringResponseListener;

import com.geocod.bartolini.activity.BRT_Activity_Splash;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.xml.JsonException;
import app.xml.XmlNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the first response by storing per-version settings, then always requests the version
 * list, which UpdateResultHandler evaluates.
 */
public final class UpdateCheckRunner implements UpdateCheckCallback {

    public final BRT_Activity_Splash splashActivity;

    public UpdateCheckRunner(BRT_Activity_Splash splashActivity) {
        super();
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onVersionJsonReceived(String jsonPayload) {
        XmlNode configArray;
        try {
            // Only the entry keyed by the installed version code is read; a missing "android" node
            // or version entry leaves the globals unchanged.
            configArray = new XmlNode(jsonPayload).optNode("android");
            if (configArray != null) {
                XmlNode configChild = configArray.optNode(AppUtils.getVersionCode());
                if (configChild != null) {
                    AppGlobals.lastQuery = configChild.getString("urlAppStore");
                    AppGlobals.loggedIn = configChild.getBoolean("dismissApp");
                }
            }
        } catch (JsonException error) {
            // Malformed payload stops the flow with an unchecked exception; no version request is
            // sent.
            throw new RuntimeException(error);
        }
        BRT_Activity_Splash host = splashActivity;
        host.getClass();
        Map<String, String> headers = new HashMap();
        UpdateResultHandler fallback = new UpdateResultHandler(host);
        Context appContext = AppUtils.appContext;
        FirebaseAnalytics analytics = AppGlobals.firebaseAnalytics;
        CameraUpdate queue;
        // lazily creates the shared request queue
        synchronized (CameraUpdate.class) {
            if (CameraUpdate.instance == null) {
                CameraUpdate.instance = new CameraUpdate(appContext);
            }
            queue = CameraUpdate.instance;
        }
        StringResponseListener listener = new StringResponseListener(fallback);
        ErrorListener errorListener = new ErrorListener(fallback);
        queue.add(new HeaderStringRequest("https://config.example/versioniapp.json", listener, errorListener, headers));
    }

    @Override
    public final void onNoUpdateNeeded() {
        BRT_Activity_Splash host = splashActivity;
        host.getClass();
        Map<String, String> headers = new HashMap();
        UpdateResultHandler fallback = new UpdateResultHandler(host);
        Context appContext = AppUtils.appContext;
        FirebaseAnalytics analytics = AppGlobals.firebaseAnalytics;
        CameraUpdate queue;
        // Guarding on the class makes concurrent callers share one queue instance.
        synchronized (CameraUpdate.class) {
            if (CameraUpdate.instance == null) {
                CameraUpdate.instance = new CameraUpdate(appContext);
            }
            queue = CameraUpdate.instance;
        }
        StringResponseListener listener = new StringResponseListener(fallback);
        ErrorListener errorListener = new ErrorListener(fallback);
        queue.add(new HeaderStringRequest("https://config.example/versioniapp.json", listener, errorListener, headers));
    }
}
