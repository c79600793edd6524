/*
 * Groups set-up helpers for measurement. They read campaign parameters from an install-referrer
 * URI, hash a package name to 64 bits, check a permission, read a debug system property by
 * reflection, and compare configured app ids with stored ones. Only the permission check uses the
 * owning MeasurementContext.
 */
package app.measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Campaign parameters of an install referrer, and checks on the app's own set-up. */
public final class ReferrerParser {
    public final MeasurementContext owner;
    public boolean initialized;
    private boolean configured;

    public ReferrerParser(MeasurementContext owner) {
        this.owner = owner;
    }

    public void onInitialize() {
        configured = true;
    }

    public void ensureConfigured() {
        configured = true;
    }

    public Settings getSettings() {
        return new Settings();
    }

    /** The debug app named by the platform's system property, or "". */
    public static final class Settings {
        public String getDebugApp() {
            try {
                // SystemProperties is not public API, so it is reached by reflection, and any
                // reflection failure returns "". The second argument to get is the default
                // returned when the property is unset.
                Object value = Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class, String.class).invoke(null, "debug.firebase.analytics.app", "");
                return String.valueOf(value);
            } catch (ReflectiveOperationException e) {
                return "";
            }
        }
    }

    public boolean hasPermission(String permission) {
        return owner.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The first 8 bytes of the SHA-1 of the package name, as a long. */
    public long computePackageHash(Context context, String packageName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(packageName.getBytes());
            long hash = 0;
            for (int i = 0; i < 8; i++) {
                // Each step shifts the result left one byte and ORs in the next digest byte, so
                // digest[0] ends up in the top byte. The 0xFF mask stops a negative byte from
                // sign-extending into the upper bits.
                hash = hash << 8 | (digest[i] & 0xFF);
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            return 0;
        }
    }

    /** The campaign parameters (utm_*, gclid) of a referrer query, or null when it has none. */
    public Bundle parseQuery(Uri uri) {
        Bundle params = new Bundle();
        // Each utm_ parameter is stored under its key without the prefix, e.g. utm_source=abc
        // becomes source=abc. Empty or absent values are skipped.
        for (String key : new String[] {"campaign", "source", "medium", "term", "content", "id"}) {
            String value = uri.getQueryParameter("utm_" + key);
            if (!TextUtils.isEmpty(value)) {
                params.putString(key, value);
            }
        }
        String gclid = uri.getQueryParameter("gclid");
        if (!TextUtils.isEmpty(gclid)) {
            params.putString("gclid", gclid);
        }
        return params.isEmpty() ? null : params;
    }

    public static boolean isServiceEnabled(Context context) {
        return ReceiverChecker.isComponentEnabled(context, "com.google.android.gms.measurement.AppMeasurementService", true);
    }

    /** Whether the configured ids differ from the stored ones. */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        // When both gmp ids are empty, only two non-empty, different admob ids count as a change.
        // Otherwise a set gmp id must equal the stored one, e.g. "a" against a null stored id
        // counts as changed. An unset gmp id counts as changed only when one is stored.
        if (TextUtils.isEmpty(gmpAppId) && TextUtils.isEmpty(storedGmpAppId)) {
            return !TextUtils.isEmpty(admobAppId) && !TextUtils.isEmpty(storedAdmobAppId) && !admobAppId.equals(storedAdmobAppId);
        }
        return !TextUtils.isEmpty(gmpAppId) ? !gmpAppId.equals(storedGmpAppId) : !TextUtils.isEmpty(storedGmpAppId);
    }
}
