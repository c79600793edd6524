/*
 * Stand-in for the Google Maps service's map (the maps renderer is not rebuilt): it keeps the
 * markers and the camera, tells the map-ready callback through its binder stub, and reports a
 * marker tap to the click listener the same way.
 */
package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.MapReadyCallbackWrapper;
import com.google.android.gms.maps.MarkerClickListenerWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import app.maps.delegates.GoogleMapDelegate;
import app.maps.delegates.MapViewDelegate;
import remote.BaseStub;
import remote.MarkerDelegate;

/**
 * Markers and camera live in public fields here that MapView reads and draws, and a change only
 * runs onChange, unlike the Maps SDK, where the map is drawn by its own renderer.
 */
public final class RenderedMap extends BaseStub implements GoogleMapDelegate, MapViewDelegate {
    public final List<RenderedMarker> markers = new ArrayList<>();
    public LatLng target = new LatLng(42.5, 12.5);
    public float zoom = 5;
    public LatLngBounds bounds;
    public int padding;
    public MarkerClickListenerWrapper markerClickListener;
    public Runnable onChange;

    RenderedMap() {
        super("com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    /** A marker on this map. */
    public final class RenderedMarker extends BaseStub implements MarkerDelegate {
        public final LatLng position;
        public final String title;
        public final String snippet;
        public final Integer icon;

        RenderedMarker(MarkerOptions options) {
            super(DESCRIPTOR);
            position = options.position;
            title = options.title;
            snippet = options.snippet;
            icon = options.icon == null ? null : ObjectWrapper.<Integer>unwrap(options.icon.wrapper);
        }

        @Override
        public void remove() {
            markers.remove(this);
            changed();
        }

        @Override
        public String getSnippet() {
            return snippet;
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
            return false;
        }
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        return false;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    @Override
    public void setOnMarkerClickListener(MarkerClickListenerWrapper listener) {
        markerClickListener = listener;
    }

    @Override
    public MarkerDelegate addMarker(MarkerOptions data) {
        RenderedMarker marker = new RenderedMarker(data);
        markers.add(marker);
        changed();
        return marker;
    }

    @Override
    public void clear() {
        markers.clear();
        changed();
    }

    @Override
    public void moveCamera(IObjectWrapper update) {
        MapRendererCreator.CameraMove move = ObjectWrapper.unwrap(update);
        // Bounds are taken here even before the view has been laid out, unlike the Maps SDK, which
        // throws for a bounds update made before layout.
        if (move.bounds != null) {
            bounds = move.bounds;
            padding = move.padding;
        } else {
            bounds = null;
            target = move.target;
            if (move.zoom >= 0) {
                zoom = move.zoom;
            }
        }
        changed();
    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public void animateCamera(IObjectWrapper update) {
        // The camera jumps at once here, unlike the Maps SDK, which animates the move;
        // stopAnimation has nothing to stop.
        moveCamera(update);
    }

    /** Tells the click listener, through its binder stub, that marker was tapped. */
    public void tap(RenderedMarker marker) throws RemoteException {
        // Nothing else happens after a tap here, unlike the Maps SDK, which centres the camera on
        // the marker and opens its info window when no listener consumes the click.
        if (markerClickListener == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMarkerClickListener");
            data.writeStrongBinder(marker.asBinder());
            markerClickListener.asBinder().transact(1, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /** Hands this map to the callback, through its binder stub, on the main thread. */
    @Override
    public void getMapAsync(MapReadyCallbackWrapper callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapReadyCallback");
                data.writeStrongBinder(asBinder());
                callback.asBinder().transact(1, data, reply, 0);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                data.recycle();
                reply.recycle();
            }
        });
    }

    @Override
    public IObjectWrapper getMap() {
        return ObjectWrapper.wrap(this);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
