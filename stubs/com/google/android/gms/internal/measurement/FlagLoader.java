/* Stand-in for the measurement SDK's flag-loader interface (Google Play services is not rebuilt). */
package com.google.android.gms.internal.measurement;

public interface FlagLoader {
    /** Loads the flag's value. */
    Object load();
}
