/*
 * Builds a settings holder from an Android context and optional client settings. It keeps the
 * application context taken from the given context, and copies the app id, the collection flag and
 * the metadata default only when settings are supplied.
 */
package app.measurement;

import android.content.Context;

import app.util.AppUtils;

public final class AppConfig {
    public final Context context;
    public String gmpAppId;
    public String appId;
    public String appInstanceId;
    public boolean collectionEnabled = true;
    public Boolean defaultCollectionEnabled;

    public AppConfig(Context context, ClientSettings settings) {
        AppUtils.checkNotNull(context);
        // The application context lives as long as the process, so keeping it does not hold on to
        // a shorter-lived context the caller passed in.
        Context applicationContext = context.getApplicationContext();
        AppUtils.checkNotNull(applicationContext);
        this.context = applicationContext;
        // With null settings, gmpAppId, appId and appInstanceId stay null, collectionEnabled stays
        // true and defaultCollectionEnabled stays null.
        if (settings != null) {
            appId = null;
            appInstanceId = null;
            gmpAppId = settings.gmpAppId;
            this.collectionEnabled = settings.collectionEnabled;
            // A metadata bundle without the key yields true, while null metadata leaves
            // defaultCollectionEnabled null.
            if (settings.metadata != null) {
                this.defaultCollectionEnabled = settings.metadata
                        .getBoolean("dataCollectionDefaultEnabled", true);
            }
        }
    }
}
