package app.maps.delegates;

import android.os.IInterface;

import javax.annotation.Nullable;

import dynamic.BitmapDescriptorHandle;
import remote.MarkerDelegate;
import maps.MarkerClickListenerWrapper;
import mapmodel.MarkerData;

/**
 * Binder interface for map operations; camera methods take handles from
 * CameraUpdateFactoryDelegate.
 */
public interface GoogleMapDelegate extends IInterface {

    /**
     * Null is allowed, as the annotation marks.
     */
    void setOnMarkerClickListener(@Nullable MarkerClickListenerWrapper listener);

    MarkerDelegate addMarker(MarkerData data);

    void clear();

    void moveCamera(BitmapDescriptorHandle update);

    void stopAnimation();

    void animateCamera(BitmapDescriptorHandle update);
}
