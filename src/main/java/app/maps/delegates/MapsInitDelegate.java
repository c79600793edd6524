/*
 * Declares the entry calls of the map runtime. They initialize it with a wrapped context,
 * optionally at a level, and report its remote version. They also return the bitmap-descriptor and
 * camera-update factories, or a new map view built from options that may be null.
 */
package app.maps.delegates;

import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;
import remote.BitmapFactoryDelegate;

public interface MapsInitDelegate extends IInterface {

    BitmapFactoryDelegate getBitmapDescriptorFactory();

    MapViewDelegate newMapView(IObjectWrapper context, @Nullable GoogleMapOptions options);

    void initialize(IObjectWrapper context);

    void initializeWithLevel(IObjectWrapper context, int level);

    int getRemoteVersion();

    CameraUpdateFactoryDelegate getCameraUpdateFactory();
}
