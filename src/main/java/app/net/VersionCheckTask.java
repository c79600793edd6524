/*
 * Runs ApiClient.registerDevice for url off the main thread and sends the outcome to an
 * UpdateCheckCallback. The background step yields null when no network is available or when the
 * call throws a RuntimeException. On the main thread the reply is parsed into an AccessToken
 * stored in AppGlobals.authInfo. A reply with a token goes to onVersionJsonReceived; any other
 * reply clears authInfo and goes to onNoUpdateNeeded.
 */
package app.net;

import android.os.AsyncTask;

import app.brt.ApiClient;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.AccessToken;
import app.xml.JsonException;
import app.xml.XmlNode;

public final class VersionCheckTask extends AsyncTask<Void, String, String> {

    public final String url;
    public final UpdateCheckCallback callback;

    public VersionCheckTask(String url, UpdateCheckCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final String doInBackground(Void... voids) {
        String response;
        try {
            if (AppUtils.isNetworkAvailable()) {
                response = ApiClient.registerDevice(url);
            } else {
                response = null;
            }
        } catch (RuntimeException error) {
            response = null;
        }
        return response;
    }

    @Override
    public final void onPostExecute(String response) {
        super.onPostExecute(response);
        String token;
        AccessToken accessToken;
        // A null or unparseable response goes on like a reply without a token.
        try {
            accessToken = new AccessToken(new XmlNode(response));
            // authInfo is set before the token is checked, and a null token then resets it to null
            // below.
            AppGlobals.authInfo = accessToken;
            token = accessToken.token;
        } catch (JsonException error) {
            token = null;
        }
        if (token == null) {
            AppGlobals.authInfo = null;
            callback.onNoUpdateNeeded();
        } else {
            callback.onVersionJsonReceived(response);
        }
    }
}
