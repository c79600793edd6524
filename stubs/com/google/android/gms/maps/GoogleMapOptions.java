/* Stand-in for the Google Maps SDK's GoogleMapOptions (the maps renderer is not rebuilt). */
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
