/* Stand-in for Google Play services' PlatformVersion check (not rebuilt): whether the platform knows instant apps (API 26+). */
package common;

import android.os.Build;

public final class InstantAppSupport {
    private InstantAppSupport() {}

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
