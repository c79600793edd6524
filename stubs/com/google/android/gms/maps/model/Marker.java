/* Stand-in for the Google Maps SDK's Marker (the maps renderer is not rebuilt). */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import remote.MarkerDelegate;

public final class Marker {
    public final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        this.delegate = delegate;
    }

    public String getSnippet() {
        try {
            return delegate.getSnippet();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void remove() {
        try {
            delegate.remove();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
