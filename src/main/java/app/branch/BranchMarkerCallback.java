/*
 * Draws pickup points on the fragment's Google map once the map is ready, and opens a detail
 * screen when a point's marker is tapped. onMapReady clears the map, adds one marker per point
 * that has coordinates, adds a destination marker from the global in-flight options, then moves
 * and animates the camera. Each point marker stores its list index in the snippet after a '|', and
 * the click listener reads that index back to pick the point. The fragment's googleMap is set
 * first because every later map call goes through it, and the fragment's branchMarkers list is
 * rebuilt as markers are added.
 */
package app.branch;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.maps.delegates.CameraUpdateFactoryDelegate;
import app.maps.delegates.GoogleMapDelegate;
import app.services.PlayServicesAvailability;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.GeoAddress;
import app.model.Destination;
import app.model.PudoLocation;

import java.util.ArrayList;

public final class BranchMarkerCallback implements OnMapReadyCallback {
    public final BranchMapFragment fragment;
    public final ArrayList<PudoLocation> branches;

    public BranchMarkerCallback(BranchMapFragment fragment, ArrayList<PudoLocation> branches) {
        this.fragment = fragment;
        this.branches = branches;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Calls made through the delegate (clear, stopAnimation, camera moves) wrap its checked
        // RemoteException in the unchecked RuntimeRemoteException.
        GoogleMapDelegate googleMapDelegate = googleMap.delegate;
        this.fragment.googleMap = googleMap;

        // delete all map indicators
        try {
            // Clearing first removes markers from an earlier run, since the fragment requests the
            // map again after the first location fix.
            googleMapDelegate.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        ArrayList<Marker> markers = new ArrayList<>();
        // Grows with each point placed and later frames the camera over all of them.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // A running camera animation is stopped only when the availability check returns 0.
        if(PlayServicesAvailability.checkAvailability(AppUtils.appContext) == 0) {
            try {
                googleMapDelegate.stopAnimation();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        // With no points nothing below runs: no markers, no click listener, no camera move, and
        // the spinner is left as it is.
        if(this.branches != null && !this.branches.isEmpty()) {
            for (Marker branchMarker : markers) {
                try {
                    branchMarker.delegate.remove();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }

            // Clear the branch markers
            this.fragment.branchMarkers.clear();

            // Add the markers to the map
            for (int i = 0; i < this.branches.size(); i++) {
                PudoLocation branch = this.branches.get(i);

                // Set the markers of the Pudo locations
                MarkerOptions markerData = new MarkerOptions();
                LatLng latLng;

                // Parse the coordinates; a point without them gets no marker
                if(branch.latitude != null && branch.longitude != null) {
                    // The coordinates are strings, and a value that is not a number throws
                    // NumberFormatException, which stops the whole map setup.
                    double latitude = Double.parseDouble(branch.latitude);
                    double longitude = Double.parseDouble(branch.longitude);
                    latLng = new LatLng(latitude, longitude);
                }
                else continue;
                boundsBuilder.include(latLng);

                markerData.icon = app.util.AppUtils.newBitmapDescriptor(R.mipmap.ico_brt_point);
                markerData.position = latLng;
                markerData.title = branch.pointName;
                // For example, a point at index 3 gets its pudoId followed by |3, and the click
                // listener reads the part after the bar.
                markerData.snippet = branch.pudoId + "|" + i; // i = position of the branch

                Marker marker = this.fragment.googleMap.addMarker(markerData);

                this.fragment.branchMarkers.add(markerData);
                markers.add(marker);
            }

            // Add the destination indicator
            if(((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).latitude != 0 && ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).longitude != 0) {
                MarkerOptions markerData = new MarkerOptions();
                markerData.icon = app.util.AppUtils.newBitmapDescriptor(R.mipmap.icona_marker_mappa);
                markerData.position = new LatLng(((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).latitude, ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).longitude);
                markerData.title = ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).name;
                // The number is the list size with the digit 1 appended as text, so 5 points give
                // name|51.
                markerData.snippet = ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).name + "|" + this.branches.size() + "1";

                // Add the destination marker to the map
                this.fragment.googleMap.addMarker(markerData);
            }

            // Set an event when the marker is clicked
            this.fragment.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public final void onMarkerClick(Marker marker) {
                    // Parses the text after the first '|' as an int; a snippet without that part
                    // throws ArrayIndexOutOfBoundsException.
                    int position = Integer.valueOf(marker.getSnippet().split("\\|")[1]); // get the saved position
                    // For the destination marker with 5 points, the parsed 51 fails this check and
                    // the tap does nothing.
                    if(position <= branches.size()) { // Check if valid
                        position = Integer.valueOf(marker.getSnippet().split("\\|")[1]); // get the saved position

                        // Pass the branch object
                        PudoLocation branch = branches.get(position);
                        Fragment detailFragment = new PudoDetailFragment();
                        Bundle args = new Bundle();
                        // The point goes to PudoDetailFragment as a Serializable under "filiale";
                        // the detail replaces the content frame and joins the back stack, so Back
                        // returns to the map.
                        args.putSerializable("filiale", branch);
                        detailFragment.setArguments(args);

                        // Show the detail fragment
                        FragmentManager fragmentManager = fragment.getParentFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frameContent, detailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });

            // Focus the map
            if(!this.fragment.branchMarkers.isEmpty()) {
                // With one point the camera first jumps to the destination, which is added to the
                // bounds, then animates to bounds covering both the point and the destination.
                if(this.fragment.branchMarkers.size() == 1) {
                    // Go to the destination
                    if(((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).latitude != 0 && ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).longitude != 0) {
                        LatLng latLng = new LatLng(((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).latitude, ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).longitude);
                        boundsBuilder.include(latLng); // Add the position to the list of points
                        IObjectWrapper cameraUpdate;
                        try {
                            CameraUpdateFactoryDelegate cameraUpdateFactory = app.util.AppUtils.cameraUpdateFactory;
                            // Throws if the shared camera update factory has not been set up.
                            app.util.AppUtils.checkNotNullWithMessage(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                            cameraUpdate = cameraUpdateFactory.newLatLng(latLng);
                            app.util.AppUtils.checkNotNull(cameraUpdate);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                        try {
                            this.fragment.googleMap.delegate.moveCamera(cameraUpdate);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    }

                    // Show the map bounds
                    CameraUpdate boundsUpdate = app.util.AppUtils.newCameraUpdateForBounds(boundsBuilder.build(), 400);
                    try {
                        this.fragment.googleMap.delegate.animateCamera(boundsUpdate.wrapper);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }
                else { // Show the map bounds
                    // With two or more points the order is reversed: the bounds animation starts
                    // first, then the camera jumps to the destination, which is not added to the
                    // bounds here; any exception in this block is swallowed, so the spinner is
                    // still hidden.
                    try {
                        CameraUpdate boundsUpdate = app.util.AppUtils.newCameraUpdateForBounds(boundsBuilder.build(), 400);
                        try {
                            this.fragment.googleMap.delegate.animateCamera(boundsUpdate.wrapper);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }

                        // Go to the destination
                        if(((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).latitude != 0 && ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).longitude != 0) {
                            LatLng latLng = new LatLng(((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).latitude, ((GeoAddress) ((Destination)AppGlobals.inflightOptions.pudo.key).address).longitude);
                            IObjectWrapper cameraUpdate;
                            try {
                                CameraUpdateFactoryDelegate cameraUpdateFactory = app.util.AppUtils.cameraUpdateFactory;
                                app.util.AppUtils.checkNotNullWithMessage(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                                cameraUpdate = cameraUpdateFactory.newLatLng(latLng);
                                app.util.AppUtils.checkNotNull(cameraUpdate);
                            } catch (RemoteException e) {
                                throw new RuntimeRemoteException(e);
                            }
                            try {
                                this.fragment.googleMap.delegate.moveCamera(cameraUpdate);
                            } catch (RemoteException e) {
                                throw new RuntimeRemoteException(e);
                            }
                        }
                    }
                    catch(Exception e) {

                    }
                }

                // Hide the loading spinner
                ((BRT_Activity_Main) this.fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            }
        }
    }
}
