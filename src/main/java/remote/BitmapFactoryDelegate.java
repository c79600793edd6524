package remote;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** Makes the map service's marker images. */
public interface BitmapFactoryDelegate extends IInterface {
    /**
     * The image comes back as an IObjectWrapper, to be handed to the map service.
     */
    IObjectWrapper fromResource(int resourceId) throws RemoteException;
}
