/* Stand-in for the measurement SDK's holder of the application context (Google Play services is not rebuilt). */
package com.google.android.gms.internal.measurement;

import android.content.Context;

public final class FlagContext {
    /** The application context that flag loaders read through; set when measurement starts. */
    public static Context context;

    private FlagContext() {}
}
