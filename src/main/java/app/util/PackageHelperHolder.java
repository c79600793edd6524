/*
 * Keeps one process-wide PackageHelper, created under the holder's lock on the first
 * getPackageHelper call and returned afterwards whatever context later callers pass.
 */
package app.util;

import android.content.Context;

/**
 * Singleton for holding static references to application-level information.
 */
public final class PackageHelperHolder {
    public static final PackageHelperHolder INSTANCE = new PackageHelperHolder();
    public PackageHelper packageHelper = null;

    public static PackageHelper getPackageHelper(Context context) {
        PackageHelperHolder holder = PackageHelperHolder.INSTANCE;
        synchronized (holder) {
            if (holder.packageHelper == null) {
                // The application context is preferred so the long-lived helper does not keep an
                // activity.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                holder.packageHelper = new PackageHelper(context);
            }
            return holder.packageHelper;
        }
    }
}
