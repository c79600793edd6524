/*
 * Stand-in for the Google Maps SDK's MapsInitializer (the maps renderer is not rebuilt): it
 * starts the local renderer and gives the app its camera-update and marker-image factories.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.maps.internal.MapRendererCreator;

public final class MapsInitializer {
    private static boolean initialized;

    private MapsInitializer() {}

    /** Returns 0 (success); the callback is told the renderer. */
    public static synchronized int initialize(Context context, int renderer, OnMapsSdkInitializedCallback callback) {
        if (!initialized) {
            MapRendererCreator creator = MapRendererCreator.INSTANCE;
            app.util.AppUtils.cameraUpdateFactory = creator.getCameraUpdateFactory();
            app.util.AppUtils.bitmapFactory = creator.getBitmapDescriptorFactory();
            initialized = true;
        }
        if (callback != null) {
            callback.onMapsSdkInitialized(renderer);
        }
        // Always 0, even where the Maps SDK would report an error code.
        return 0;
    }
}
