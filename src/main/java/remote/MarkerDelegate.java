package remote;

import android.os.IInterface;
import android.os.RemoteException;

/** A marker on the map, as the map service holds it. */
public interface MarkerDelegate extends IInterface {
    /**
     * Must match the remote interface's token exactly, or enforceInterface rejects every call.
     */
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    void remove() throws RemoteException;

    String getSnippet() throws RemoteException;
}
