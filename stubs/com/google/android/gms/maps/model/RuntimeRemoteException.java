/* Stand-in for the Google Maps SDK's RuntimeRemoteException (the maps renderer is not rebuilt). */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
