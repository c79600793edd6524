/* Stand-in for the Google Maps SDK's MarkerOptions (the maps renderer is not rebuilt). */
package com.google.android.gms.maps.model;

/**
 * Bare public fields; the SDK's MarkerOptions sets them through builder methods.
 */
public final class MarkerOptions {
    public LatLng position;
    public String title;
    public String snippet;
    public BitmapDescriptor icon;
}
