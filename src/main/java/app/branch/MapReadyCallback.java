/*
 * Places pickup points as markers once the Google map is ready, then moves the camera to show
 * them. The detail fragment supplies the point list. In return it receives the map and the marker
 * options built here, kept in its markers list. Each marker's snippet carries its list index,
 * which the click listener parses back to a list entry. The main activity's spinner is hidden only
 * after a non-empty list has been drawn.
 */
package app.branch;

import android.os.RemoteException;
import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import app.maps.delegates.CameraUpdateFactoryDelegate;
import app.maps.delegates.GoogleMapDelegate;
import app.services.PlayServicesAvailability;
import app.util.AppUtils;
import app.model.PudoLocation;

public final class MapReadyCallback implements OnMapReadyCallback {
    /**
     * Points to place; when null or empty the map is only cleared and nothing is drawn.
     */
    public final ArrayList<PudoLocation> pudos;
    public final PudoDetailFragment fragment;

    public MapReadyCallback(PudoDetailFragment fragment, ArrayList<PudoLocation> pudos) {
        this.fragment = fragment;
        this.pudos = pudos;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Remote calls go through this delegate, and each checked RemoteException is rethrown as
        // the unchecked RuntimeRemoteException.
        GoogleMapDelegate googleMapDelegate = googleMap.delegate;
        fragment.googleMap = googleMap;
        try {
            // Clearing first removes markers left by an earlier call, so a repeated callback does
            // not stack duplicates.
            googleMapDelegate.clear();
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
        ArrayList<Marker> mapMarkers = new ArrayList<>();
        // Camera animation is stopped only when the availability check returns 0.
        if (PlayServicesAvailability.checkAvailability(app.brt.AppUtils.appContext) == 0) {
            try {
                googleMapDelegate.stopAnimation();
            } catch (RemoteException remoteException) {
                throw new RuntimeRemoteException(remoteException);
            }
        }
        if (pudos != null && !pudos.isEmpty()) {
            for (Marker mapMarker : mapMarkers) {
                try {
                    mapMarker.delegate.remove();
                } catch (RemoteException remoteException) {
                    throw new RuntimeRemoteException(remoteException);
                }
            }
            ArrayList<MarkerOptions> markers = fragment.markers;
            // Emptying the fragment's list before refilling keeps it in step with the markers
            // placed in this call.
            markers.clear();
            for (int index = 0; index < pudos.size(); index++) {
                PudoLocation pudoLocation = pudos.get(index);
                MarkerOptions markerOptions = new MarkerOptions();
                // Coordinates are strings, so parseDouble throws NumberFormatException on text
                // that is not a number. A point lacking either coordinate is drawn at 0,0.
                if (pudoLocation.latitude != null && pudoLocation.longitude != null) {
                    markerOptions.icon = AppUtils.newBitmapDescriptor(R.mipmap.ico_brt_point);
                    markerOptions.position = new LatLng(Double.parseDouble(pudoLocation.latitude), Double.parseDouble(pudoLocation.longitude));
                    markerOptions.title = pudoLocation.pointName;
                } else {
                    markerOptions.icon = AppUtils.newBitmapDescriptor(R.mipmap.ico_brt_point);
                    markerOptions.position = new LatLng(0.0d, 0.0d);
                    markerOptions.title = pudoLocation.pointName;
                }
                // the marker keeps the list position after '|' to find its pudo again
                markerOptions.snippet = pudoLocation.address + "|" + index;
                // The options go to the map and to the fragment's list in the same order, so
                // position i in both matches pudos index i.
                Marker mapMarker = fragment.googleMap.addMarker(markerOptions);
                markers.add(markerOptions);
                mapMarkers.add(mapMarker);
            }
            fragment.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public final void onMarkerClick(Marker marker) {
                    // Example: snippet "Via Roma 1|3" splits on the bar, and the second part, 3,
                    // selects pudos.get(3).
                    PudoLocation pudo = pudos.get(Integer.valueOf(marker.getSnippet().split("\\|")[1]));
                }
            });
            // Bounds are gathered from every option, but only the multi-marker branch uses them.
            if (!markers.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (MarkerOptions options : markers) {
                    builder.include(options.position);
                }
                CameraUpdate cameraUpdate;
                // A single point is centred at zoom 12 with no tilt or bearing instead of being
                // fitted to bounds. The detail fragment always passes one point, so it takes this
                // branch.
                if (markers.size() == 1) {
                    double latitude = markers.get(0).position.latitude;
                    double longitude = markers.get(0).position.longitude;
                    LatLng target = new LatLng(latitude, longitude);
                    CameraPosition cameraPosition = new CameraPosition(target, 12.0f, 0.0f, 0.0f);
                    try {
                        CameraUpdateFactoryDelegate cameraUpdateFactory = AppUtils.cameraUpdateFactory;
                        AppUtils.checkNotNullWithMessage(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                        IObjectWrapper wrapper = cameraUpdateFactory.newCameraPosition(cameraPosition);
                        cameraUpdate = new CameraUpdate(wrapper);
                    } catch (RemoteException remoteException) {
                        throw new RuntimeRemoteException(remoteException);
                    }
                } else {
                    // Two or more points are fitted to their combined bounds, with 150 passed
                    // alongside them.
                    cameraUpdate = AppUtils.newCameraUpdateForBounds(builder.build(), 150);
                }
                // moveCamera repositions the view at once, without animation.
                googleMap.moveCamera(cameraUpdate);
            }
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }
}
