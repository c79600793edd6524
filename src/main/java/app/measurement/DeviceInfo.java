/*
 * Holds device facts for measurement. Whether one specific package is installed is looked up
 * lazily on first request and cached. The local UTC offset in minutes and a lowercase
 * language-country tag are computed when onInitialize runs.
 */
package app.measurement;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DeviceInfo extends BaseManager {
    public Boolean gmsInstalled;
    public long utcOffsetMinutes;
    public String localeTag;

    public DeviceInfo(MeasurementContext measurementContext) {
        super(measurementContext);
    }

    /**
     * The answer is cached after the first call, so later calls ignore their context. False is
     * stored before the lookup, so a null package manager or a missing package leaves false and is
     * never retried.
     */
    public final boolean isGmsInstalled(Context context) {
        if (this.gmsInstalled == null) {
            checkState();
            this.gmsInstalled = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // The lookup throws NameNotFoundException when the package is absent, so
                    // reaching the next line means it is installed.
                    packageManager.getPackageInfo("com.google.android.gms", 128);
                    this.gmsInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        return this.gmsInstalled;
    }

    @Override
    public final boolean onInitialize() {
        // Example: a zone of UTC+5:30 with no DST gives 19,800,000 ms, which becomes 330 minutes.
        Calendar instance = Calendar.getInstance();
        // Zone offset plus DST offset, converted to minutes
        this.utcOffsetMinutes = TimeUnit.MINUTES.convert(
            instance.get(15) + instance.get(16), 
            TimeUnit.MILLISECONDS
        );
        Locale locale = Locale.getDefault();
        // Lowercasing with Locale.ENGLISH keeps the result independent of the default locale's
        // casing rules. For example, en_US gives "en-us", and an empty country gives "en-".
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        this.localeTag = language + "-" + country;
        return false;
    }
}
