/*
 * Stand-in for the Google Maps service (the maps renderer is not rebuilt): a local map that keeps
 * its markers and camera, made through the project's delegate interfaces.
 */
package com.google.android.gms.maps.internal;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import android.os.IBinder;

import app.maps.delegates.CameraUpdateFactoryDelegate;
import app.maps.delegates.MapViewDelegate;
import app.maps.delegates.MapsInitDelegate;
import remote.BitmapFactoryDelegate;

public final class MapRendererCreator implements MapsInitDelegate {
    public static final MapRendererCreator INSTANCE = new MapRendererCreator();

    /** A camera change: a target with a zoom (zoom < 0 keeps the current one), or bounds with a padding. */
    public static final class CameraMove {
        public final LatLng target;
        public final float zoom;
        public final LatLngBounds bounds;
        public final int padding;

        CameraMove(LatLng target, float zoom, LatLngBounds bounds, int padding) {
            this.target = target;
            this.zoom = zoom;
            this.bounds = bounds;
            this.padding = padding;
        }
    }

    private final CameraUpdateFactoryDelegate cameraUpdates = new CameraUpdateFactoryDelegate() {
        @Override
        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            return ObjectWrapper.wrap(new CameraMove(null, -1, bounds, padding));
        }

        @Override
        public IObjectWrapper newCameraPosition(CameraPosition position) {
            // Tilt and bearing are dropped here, so the camera never tilts or rotates, unlike the
            // Maps SDK.
            return ObjectWrapper.wrap(new CameraMove(position.target, position.zoom, null, 0));
        }

        @Override
        public IObjectWrapper newLatLng(LatLng latLng) {
            return ObjectWrapper.wrap(new CameraMove(latLng, -1, null, 0));
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    private final BitmapFactoryDelegate markerImages = new BitmapFactoryDelegate() {
        @Override
        public IObjectWrapper fromResource(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    @Override
    public BitmapFactoryDelegate getBitmapDescriptorFactory() {
        return markerImages;
    }

    @Override
    public MapViewDelegate newMapView(IObjectWrapper context, GoogleMapOptions options) {
        // The context and options are ignored in this stub.
        return new RenderedMap();
    }

    @Override
    public void initialize(IObjectWrapper context) {
    }

    @Override
    public void initializeWithLevel(IObjectWrapper context, int level) {
    }

    @Override
    public int getRemoteVersion() {
        // A fixed 0 here; initialize and initializeWithLevel do nothing.
        return 0;
    }

    @Override
    public CameraUpdateFactoryDelegate getCameraUpdateFactory() {
        return cameraUpdates;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
