/*
 * Declares the lifecycle calls a map view takes (create with a bundle, resume, pause, destroy) and
 * two ways to reach its map: an async callback or a wrapped handle.
 */
package app.maps.delegates;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.MapReadyCallbackWrapper;

public interface MapViewDelegate extends IInterface {

    void onCreate(Bundle bundle);

    void onDestroy();

    void onPause();

    void onResume();

    void getMapAsync(MapReadyCallbackWrapper callback);

    IObjectWrapper getMap();
}
