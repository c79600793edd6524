/* Stand-in for the measurement SDK's flag-loader interface (Google Play services is not rebuilt). */
package com.google.android.gms.internal.measurement;

public interface i0_2 {
    /** Loads the flag's value. */
    Object e();
}
