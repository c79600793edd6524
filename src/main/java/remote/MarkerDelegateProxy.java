/*
 * Sends marker calls to the map service's binder as transaction codes.
 */
package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder proxy of a marker held by the map service. */
public final class MarkerDelegateProxy extends BaseProxy implements MarkerDelegate {
    public MarkerDelegateProxy(IBinder binder) {
        super(binder, DESCRIPTOR);
    }

    @Override
    public void remove() throws RemoteException {
        // Code 1. The reply carries nothing to read, so it is recycled at once.
        transactAndReply(obtainRequest(), 1).recycle();
    }

    @Override
    public String getSnippet() throws RemoteException {
        // Code 8. The snippet is read from the reply before the reply is recycled.
        Parcel reply = transactAndReply(obtainRequest(), 8);
        String snippet = reply.readString();
        reply.recycle();
        return snippet;
    }
}
