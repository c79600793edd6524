/*
 * Stand-in for the Play Store's install-referrer service (not rebuilt): it answers the app's
 * referrer details, which nothing sets but a test's own call (setReferrer).
 */
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

public final class InstallReferrerService {
    private static Bundle details;

    private InstallReferrerService() {}

    /** The service, as binding to it gives it. */
    public static InstallReferrerService connect(Context context) {
        return new InstallReferrerService();
    }

    public static synchronized void setReferrer(String referrer, long clickSeconds, long installBeginSeconds) {
        details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
    }

    /** The referrer details of the package asked for, or null when there are none. */
    public synchronized Bundle getReferrerDetails(Bundle request) {
        return details == null ? null : new Bundle(details);
    }
}
