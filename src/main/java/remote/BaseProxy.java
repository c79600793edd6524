/*
 * Binder client base for the map service proxies. obtainRequest gives a parcel that already holds
 * the interface token. The subclass writes its arguments, then sends it with transactAndReply, or
 * with transactOneway when no answer is wanted.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder proxies: requests carry the interface token, and a reply's exception is
 * thrown back to the caller.
 */
public abstract class BaseProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(descriptor);
        return request;
    }

    public Parcel transactAndReply(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            // Turns an exception written by the remote side into a thrown one. A reply that comes
            // back successfully belongs to the caller, who must recycle it.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is always recycled here, so callers must not touch it after the call.
            request.recycle();
        }
    }

    public void transactOneway(Parcel request, int code) throws RemoteException {
        try {
            // A one-way call returns without waiting, so no reply is given and no remote exception
            // can come back.
            remote.transact(code, request, null, IBinder.FLAG_ONEWAY);
        } finally {
            request.recycle();
        }
    }
}
