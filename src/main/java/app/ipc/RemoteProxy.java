package app.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import remote.BaseProxy;

/** Base of the measurement binder proxies: BaseProxy under the names that they call. */
public abstract class RemoteProxy extends BaseProxy {
    public final int version;

    public RemoteProxy(IBinder remote, String descriptor, int version) {
        super(remote, descriptor);
        this.version = version;
    }

    public Parcel obtainParcel() {
        return obtainRequest();
    }

    /** Sends a call that answers nothing but a possible exception. */
    public void transact(Parcel data, int code) throws RemoteException {
        // The reply has nothing to read, so it is recycled at once.
        transactForResult(data, code).recycle();
    }

    /**
     * The caller owns the returned reply and must recycle it.
     */
    public Parcel transactForResult(Parcel data, int code) throws RemoteException {
        return transactAndReply(data, code);
    }
}
