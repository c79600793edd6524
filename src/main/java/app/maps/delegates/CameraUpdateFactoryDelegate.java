package app.maps.delegates;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dynamic.BitmapDescriptorHandle;

/**
 * Binder interface whose results are opaque camera update handles.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {

    /**
     * v is the padding passed through to the remote call.
     */
    BitmapDescriptorHandle newLatLngBounds(LatLngBounds bounds, int v);

    BitmapDescriptorHandle newCameraPosition(CameraPosition position);

    BitmapDescriptorHandle newLatLng(LatLng latLng);
}
