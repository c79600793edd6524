/* Stand-in for the Google Maps SDK's OnMapsSdkInitializedCallback (the maps renderer is not rebuilt). */
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    /** Told which renderer the map uses; nothing to do by default. */
    default void onMapsSdkInitialized(int renderer) {
    }
}
