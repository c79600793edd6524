/* Stand-in for Google Play services' availability check (Play services is not rebuilt): the local maps stand-in is always there, so it answers 0 (available). */
package app.services;

import android.content.Context;

public final class PlayServicesAvailability {
    private PlayServicesAvailability() {}

    public static int checkAvailability(Context context) {
        // Always 0 here; Play services reports other codes when missing or outdated.
        return 0;
    }
}
