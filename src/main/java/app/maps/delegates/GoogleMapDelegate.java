/*
 * Declares the binder calls a map object accepts: setting a marker-click listener (null is
 * allowed), adding a marker from options, clearing, and moving, animating or stopping the camera.
 * The camera calls take a wrapped update handle such as the camera-update factory returns.
 */
package app.maps.delegates;

import android.os.IInterface;
import android.os.RemoteException;

import javax.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;
import remote.MarkerDelegate;
import com.google.android.gms.maps.MarkerClickListenerWrapper;
import com.google.android.gms.maps.model.MarkerOptions;

public interface GoogleMapDelegate extends IInterface {

    void setOnMarkerClickListener(@Nullable MarkerClickListenerWrapper listener) throws RemoteException;

    MarkerDelegate addMarker(MarkerOptions data) throws RemoteException;

    void clear() throws RemoteException;

    void moveCamera(IObjectWrapper update) throws RemoteException;

    void stopAnimation() throws RemoteException;

    void animateCamera(IObjectWrapper update) throws RemoteException;
}
