/* Stand-in: the Google Maps SDK's binder wrapper of an OnMapReadyCallback (the maps renderer is not rebuilt). */
package com.google.android.gms.maps;

import app.maps.delegates.OnMapReadyCallbackStub;

public final class MapReadyCallbackWrapper extends OnMapReadyCallbackStub {
    public final OnMapReadyCallback callback;

    public MapReadyCallbackWrapper(OnMapReadyCallback callback) {
        this.callback = callback;
    }
}
