/* Stand-in: the Google Maps SDK's binder wrapper of a marker-click listener (the maps renderer is not rebuilt). */
package com.google.android.gms.maps;

import app.maps.delegates.OnMarkerClickListenerStub;

public final class MarkerClickListenerWrapper extends OnMarkerClickListenerStub {
    public final GoogleMap.OnMarkerClickListener listener;

    public MarkerClickListenerWrapper(GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }
}
