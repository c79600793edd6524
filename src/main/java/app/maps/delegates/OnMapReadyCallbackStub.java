/*
 * Receives the map-ready binder call and gives the registered callback a GoogleMap built on the
 * map delegate carried by the incoming binder. Only transaction code 1 is handled. Any other code
 * returns false, which marks the transaction as unhandled.
 */
package app.maps.delegates;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import remote.BaseStub;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapReadyCallbackWrapper;

/**
 * Subclasses must also be MapReadyCallbackWrapper instances, because dispatch casts this object to
 * that type to reach its callback.
 */
public abstract class OnMapReadyCallbackStub extends BaseStub {

    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel from, Parcel to) {
        if (code != 1) {
            return false;
        }
        IBinder token = from.readStrongBinder();
        GoogleMapDelegate adapter;
        if (token == null) {
            adapter = null;
        } else {
            // use the local delegate when in-process, otherwise wrap the remote binder
            IInterface delegate = token.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            if (delegate instanceof GoogleMapDelegate) {
                adapter = (GoogleMapDelegate) delegate;
            } else {
                adapter = new GoogleMapDelegateProxy(token);
            }
        }
        // A null binder still produces a GoogleMap, which then wraps a null delegate.
        GoogleMap map = new GoogleMap(adapter);
        ((MapReadyCallbackWrapper) this).callback.onMapReady(map);
        to.writeNoException();
        return true;
    }
}
