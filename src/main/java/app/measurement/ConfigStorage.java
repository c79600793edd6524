package app.measurement;

import android.text.TextUtils;

/** The app's measurement configuration: its package, app id and analytics ids. */
public final class ConfigStorage {
    public final MeasurementContext owner;
    public boolean initialized;
    public String packageName;
    public String appId;
    public String gmpAppId;
    public String admobAppId;

    public ConfigStorage(MeasurementContext owner) {
        this.owner = owner;
    }

    public void initialize() {
        owner.createdCount++;
    }

    public void onInitialize() {
        ensureLoaded();
    }

    /** Reads the ids: the configured app id, else the app's "google_app_id" string resource. */
    public void ensureLoaded() {
        if (packageName != null) {
            return;
        }
        packageName = owner.context.getPackageName();
        appId = packageName;
        gmpAppId = owner.configuredAppId;
        if (TextUtils.isEmpty(gmpAppId)) {
            int id = owner.context.getResources().getIdentifier("google_app_id", "string", packageName);
            gmpAppId = id == 0 ? null : owner.context.getString(id);
        }
        admobAppId = owner.settings == null || owner.settings.metadata == null ? null
                : owner.settings.metadata.getString("google_admob_app_id");
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
