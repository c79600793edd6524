/* Stand-in for Google Play services' ConnectionTracker (not rebuilt). */
package services;

/**
 * Only the singleton here, unlike ConnectionTracker, which also binds and unbinds services.
 */
public final class ServiceHelper {
    private static final ServiceHelper INSTANCE = new ServiceHelper();

    private ServiceHelper() {}

    public static ServiceHelper getInstance() {
        return INSTANCE;
    }
}
