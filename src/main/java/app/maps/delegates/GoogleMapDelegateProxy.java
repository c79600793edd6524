/*
 * Sends map commands over a binder: each call writes its arguments into a request parcel from
 * BaseProxy, transacts it with the call's code and recycles the reply. Only addMarker reads
 * anything from its reply, turning the returned binder into a marker proxy.
 */
package app.maps.delegates;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.MarkerClickListenerWrapper;
import com.google.android.gms.maps.model.MarkerOptions;

import remote.BaseProxy;
import remote.MarkerDelegate;
import remote.MarkerDelegateProxy;

/**
 * Binder proxy of the map service's map. Codes: animateCamera 5, moveCamera 4, stopAnimation 8,
 * clear 14, addMarker 11, setOnMarkerClickListener 30.
 */
public final class GoogleMapDelegateProxy extends BaseProxy implements GoogleMapDelegate {
    public GoogleMapDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public void setOnMarkerClickListener(MarkerClickListenerWrapper listener) throws RemoteException {
        Parcel request = obtainRequest();
        // A null listener is sent as a null binder.
        request.writeStrongBinder(listener == null ? null : listener.asBinder());
        transactAndReply(request, 30).recycle();
    }

    @Override
    public MarkerDelegate addMarker(MarkerOptions data) throws RemoteException {
        Parcel request = obtainRequest();
        // A 1 precedes the fields, the way AIDL marks a non-null parcelable; the fields follow in
        // a fixed order: latitude, longitude, title, snippet, then the icon binder.
        request.writeInt(1);
        request.writeDouble(data.position.latitude);
        request.writeDouble(data.position.longitude);
        request.writeString(data.title);
        request.writeString(data.snippet);
        // An absent icon is sent as a null binder; otherwise the binder of the icon's wrapper is
        // sent.
        request.writeStrongBinder(data.icon == null ? null : data.icon.wrapper.asBinder());
        Parcel reply = transactAndReply(request, 11);
        IBinder marker = reply.readStrongBinder();
        reply.recycle();
        // A null binder in the reply yields null instead of a proxy.
        return marker == null ? null : new MarkerDelegateProxy(marker);
    }

    @Override
    public void clear() throws RemoteException {
        transactAndReply(obtainRequest(), 14).recycle();
    }

    @Override
    public void moveCamera(IObjectWrapper update) throws RemoteException {
        Parcel request = obtainRequest();
        // update must not be null, because its binder is read without a check.
        request.writeStrongBinder(update.asBinder());
        transactAndReply(request, 4).recycle();
    }

    @Override
    public void stopAnimation() throws RemoteException {
        transactAndReply(obtainRequest(), 8).recycle();
    }

    @Override
    public void animateCamera(IObjectWrapper update) throws RemoteException {
        Parcel request = obtainRequest();
        request.writeStrongBinder(update.asBinder());
        transactAndReply(request, 5).recycle();
    }
}
