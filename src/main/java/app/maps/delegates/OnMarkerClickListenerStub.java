/*
 * Receives the marker-click binder call and passes a Marker to the listener of the
 * MarkerClickListenerWrapper that this stub must be. The Marker is built on the clicked marker's
 * delegate, taken from the incoming binder. Codes other than 1 return false and are left
 * unhandled.
 */
package app.maps.delegates;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import remote.BaseStub;
import remote.MarkerDelegate;
import remote.MarkerDelegateProxy;
import com.google.android.gms.maps.MarkerClickListenerWrapper;
import com.google.android.gms.maps.model.Marker;

public abstract class OnMarkerClickListenerStub extends BaseStub {

    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel from, Parcel to) {
        if (code != 1) {
            return false;
        }
        IBinder binder = from.readStrongBinder();
        MarkerDelegate adapter;
        if (binder == null) {
            adapter = null;
        } else {
            // When the binder lives in this process, its local MarkerDelegate is used directly;
            // otherwise calls go through a MarkerDelegateProxy.
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            if (iface instanceof MarkerDelegate) {
                adapter = (MarkerDelegate) iface;
            } else {
                adapter = new MarkerDelegateProxy(binder);
            }
        }
        // A null binder gives a Marker over a null delegate.
        Marker marker = new Marker(adapter);
        ((MarkerClickListenerWrapper) this).listener.onMarkerClick(marker);
        to.writeNoException();
        // the click is always reported back as handled
        to.writeInt(1);
        return true;
    }
}
