/*
 * Client side of the camera-update factory over a binder. Each method takes a request parcel from
 * BaseProxy and writes its arguments in order. It then sends the parcel under a fixed transaction
 * code, reads one strong binder from the reply and turns it into an IObjectWrapper handle. The
 * three methods differ only in their arguments and transaction code. The order in which arguments
 * are written must match the order in which the remote side reads them.
 */
package app.maps.delegates;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;
import remote.BaseProxy;
import remote.ParcelHelper;

public final class CameraUpdateFactoryDelegateProxy extends BaseProxy implements CameraUpdateFactoryDelegate {

    public CameraUpdateFactoryDelegateProxy(IBinder binder) {
        // The descriptor must match the remote interface's descriptor exactly, or the remote side
        // will not accept the transactions.
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException {
        Parcel request = obtainRequest();
        ParcelHelper.writeParcelable(request, bounds);
        request.writeInt(padding);
        // Bounds are written before padding. Code 10 is the transaction code the remote side
        // dispatches on for this call.
        Parcel response = transactAndReply(request, 10);
        IBinder token = response.readStrongBinder();
        IObjectWrapper handle = IObjectWrapper.Stub.asInterface(token);
        // The reply is recycled only after the binder has been read from it, because reading from
        // a recycled parcel would use released memory.
        response.recycle();
        return handle;
    }

    @Override
    public final IObjectWrapper newCameraPosition(CameraPosition position) throws RemoteException {
        Parcel request = obtainRequest();
        ParcelHelper.writeParcelable(request, position);
        Parcel response = transactAndReply(request, 7);
        IBinder token = response.readStrongBinder();
        IObjectWrapper handle = IObjectWrapper.Stub.asInterface(token);
        response.recycle();
        return handle;
    }

    @Override
    public final IObjectWrapper newLatLng(LatLng latLng) throws RemoteException {
        Parcel request = obtainRequest();
        ParcelHelper.writeParcelable(request, latLng);
        Parcel response = transactAndReply(request, 8);
        IBinder token = response.readStrongBinder();
        IObjectWrapper handle = IObjectWrapper.Stub.asInterface(token);
        response.recycle();
        return handle;
    }
}
