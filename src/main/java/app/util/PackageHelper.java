package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import common.InstantAppSupport;

/**
 * Provides helpers that require the application context.
 *
 * Use the {@link app.util.PackageHelperHolder} to fetch a memoized {@link PackageHelper} that you can
 * safely retain without leaking your Activity or Service.
 */
public final class PackageHelper {
    public final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public final PackageInfo getPackageInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg, flags);
    }

    public final boolean isCallerInstantApp() {
        final int callingUid = Binder.getCallingUid();
        final int myUid = Process.myUid();
        // A call from this same process uses the cached check for this app itself. Other callers
        // are looked up by uid, but only where platform support exists.
        if (callingUid == myUid) {
            return AppUtils.isInstantApp(context);
        }
        if (InstantAppSupport.isSupported()) {
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        // Without platform support, or when the uid has no name, a foreign caller is treated as
        // not an instant app.
        return false;
    }
}
