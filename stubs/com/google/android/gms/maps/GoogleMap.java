/* Stand-in for the Google Maps SDK's GoogleMap (the maps renderer is not rebuilt): it hands each call to the map's delegate. */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.delegates.GoogleMapDelegate;

public final class GoogleMap {
    public final GoogleMapDelegate delegate;

    public GoogleMap(GoogleMapDelegate delegate) {
        this.delegate = delegate;
    }

    public interface OnMarkerClickListener {
        /**
         * The listener returns nothing in this stub, unlike the Maps SDK, whose onMarkerClick
         * returns a boolean saying whether it consumed the click.
         */
        void onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        try {
            return new Marker(delegate.addMarker(options));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        try {
            delegate.setOnMarkerClickListener(listener == null ? null : new MarkerClickListenerWrapper(listener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void moveCamera(CameraUpdate update) {
        try {
            delegate.moveCamera(update.wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void animateCamera(CameraUpdate update) {
        try {
            delegate.animateCamera(update.wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
