/*
 * Holds the app's package name, version, package hash and analytics ids, filled once by
 * ensureLoaded from the package manager, the app's resources and the owner's settings. packageName
 * is set last and serves as the loaded marker, so a failed package lookup still fills the other
 * fields and is not retried.
 */
package app.measurement;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** The app's measurement configuration: its package and version, app id and analytics ids. */
public final class ConfigStorage {
    public final MeasurementContext owner;
    public boolean initialized;
    public String packageName;
    public String appId;
    public String gmpAppId;
    public String admobAppId;
    public String versionName;
    public long versionCode;
    public long packageHash;

    public ConfigStorage(MeasurementContext owner) {
        this.owner = owner;
    }

    public void initialize() {
        // Counts this component as created on the shared context.
        owner.createdCount++;
    }

    public void onInitialize() {
        ensureLoaded();
    }

    /**
     * Reads the package's version and the ids once: the configured app id, else the app's
     * "google_app_id" string resource.
     */
    public synchronized void ensureLoaded() {
        // Because packageName is written only at the very end, later calls return here;
        // synchronized stops two threads from loading at once.
        if (packageName != null) {
            return;
        }
        String name = owner.context.getPackageName();
        try {
            PackageInfo info = owner.context.getPackageManager().getPackageInfo(name, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            owner.logger.warning.logValue(name, "Package not found");
        }
        packageHash = owner.referrerParser.computePackageHash(owner.context, name);
        appId = name;
        gmpAppId = owner.configuredAppId;
        if (TextUtils.isEmpty(gmpAppId)) {
            int id = owner.context.getResources().getIdentifier("google_app_id", "string", name);
            // getIdentifier returns 0 when no such resource exists, which leaves gmpAppId null.
            gmpAppId = id == 0 ? null : owner.context.getString(id);
        }
        admobAppId = owner.settings == null || owner.settings.metadata == null ? null
                : owner.settings.metadata.getString("google_admob_app_id");
        packageName = name;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
