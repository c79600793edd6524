/*
 * Stand-in for the Google Maps SDK's MapView (the maps renderer is not rebuilt): a plain view that
 * draws the map's markers where the camera puts them and reports a tap on a marker.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.internal.MapRendererCreator;
import com.google.android.gms.maps.internal.RenderedMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * In this stub the view paints a flat background with a bitmap or red dot per marker and no map
 * tiles, unlike the Maps SDK's MapView, which renders the map itself.
 */
public class MapView extends FrameLayout {
    private final RenderedMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        map = (RenderedMap) MapRendererCreator.INSTANCE.newMapView(null, null);
        map.onChange = this::invalidate;
    }

    /** The map behind this view, with its markers and camera. */
    public RenderedMap getRenderedMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map.getMapAsync(new MapReadyCallbackWrapper(callback));
    }

    public void onCreate(Bundle savedInstanceState) {
        MapsInitializer.initialize(getContext(), 0, null);
        map.onCreate(savedInstanceState);
    }

    public void onResume() {
        map.onResume();
    }

    public void onPause() {
        map.onPause();
    }

    public void onDestroy() {
        map.onDestroy();
    }

    /** Where a point falls on this view with the current camera. */
    public PointF toScreen(LatLng point) {
        // Latitude maps to screen height in a straight line here, unlike the Maps SDK's Mercator
        // projection, so markers far from the equator sit at other places than on a real map.
        float w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
        double south, north, west, east;
        if (map.bounds != null) {
            float pad = Math.min(map.padding, Math.min(w, h) / 4);
            double latSpan = Math.max(map.bounds.northeast.latitude - map.bounds.southwest.latitude, 1e-4);
            double lngSpan = Math.max(map.bounds.northeast.longitude - map.bounds.southwest.longitude, 1e-4);
            double perPixel = Math.max(latSpan / (h - 2 * pad), lngSpan / (w - 2 * pad));
            double midLat = (map.bounds.northeast.latitude + map.bounds.southwest.latitude) / 2;
            double midLng = (map.bounds.northeast.longitude + map.bounds.southwest.longitude) / 2;
            south = midLat - perPixel * h / 2;
            north = midLat + perPixel * h / 2;
            west = midLng - perPixel * w / 2;
            east = midLng + perPixel * w / 2;
        } else {
            double span = 360 / Math.pow(2, map.zoom);
            south = map.target.latitude - span * h / w / 2;
            north = map.target.latitude + span * h / w / 2;
            west = map.target.longitude - span / 2;
            east = map.target.longitude + span / 2;
        }
        return new PointF((float) ((point.longitude - west) / (east - west) * w),
                (float) ((north - point.latitude) / (north - south) * h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE3EDD8);
        for (RenderedMap.RenderedMarker marker : map.markers) {
            PointF at = toScreen(marker.position);
            Bitmap icon = marker.icon == null ? null : BitmapFactory.decodeResource(getResources(), marker.icon);
            if (icon != null) {
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight() / 2f, paint);
            } else {
                paint.setColor(0xFFC8102E);
                canvas.drawCircle(at.x, at.y, 12, paint);
            }
        }
    }

    /** A tap within 32 pixels of a marker is a click on the nearest one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch only picks markers here: dragging and pinching never move the camera as they do in
        // the Maps SDK, and every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RenderedMap.RenderedMarker nearest = null;
            float best = 32 * 32;
            for (RenderedMap.RenderedMarker marker : map.markers) {
                PointF at = toScreen(marker.position);
                float d = (at.x - event.getX()) * (at.x - event.getX()) + (at.y - event.getY()) * (at.y - event.getY());
                if (d <= best) {
                    best = d;
                    nearest = marker;
                }
            }
            if (nearest != null) {
                try {
                    map.tap(nearest);
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
        return true;
    }
}
