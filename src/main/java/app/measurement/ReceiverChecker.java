/*
 * Looks up the manifest declaration of a named receiver or service in the app's own package
 * through PackageManager, and reports its enabled flag. A missing declaration counts as disabled.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app declares measurement's receiver and service. */
public final class ReceiverChecker {
    private ReceiverChecker() {}

    public static boolean isReceiverEnabled(Context context) {
        return isComponentEnabled(context, "com.google.android.gms.measurement.AppMeasurementReceiver", false);
    }

    /**
     * The service flag picks getServiceInfo over getReceiverInfo. NameNotFoundException, thrown
     * when the class is not declared, yields false.
     */
    static boolean isComponentEnabled(Context context, String className, boolean service) {
        try {
            ComponentName name = new ComponentName(context, className);
            PackageManager pm = context.getPackageManager();
            return service ? pm.getServiceInfo(name, 0).enabled : pm.getReceiverInfo(name, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
