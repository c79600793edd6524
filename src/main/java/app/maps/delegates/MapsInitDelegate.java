package app.maps.delegates;

import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

import dynamic.ObjectHandle;
import remote.BitmapFactoryDelegate;

/**
 * Entry interface for creating map views and factories; context objects are passed as handles.
 */
public interface MapsInitDelegate extends IInterface {

    BitmapFactoryDelegate getUiSettings();

    /**
     * Options may be null.
     */
    MapViewDelegate newMapView(ObjectHandle context, @Nullable GoogleMapOptions options);

    void initialize(ObjectHandle context);

    void initializeWithLevel(ObjectHandle context, int level);

    int getRemoteVersion();

    CameraUpdateFactoryDelegate getCameraUpdateFactory();
}
