package app.branch;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.Address2;
import app.model.Destination;
import app.model.PudoLocation;

import java.util.ArrayList;

/**
 * Map-ready callback that draws one marker per branch plus an optional destination marker, then
 * moves the camera to fit them.
 */
public final class BranchMarkerCallback implements u1.d_2 {
    public final BranchMapFragment fragment;
    public final ArrayList branches;

    public BranchMarkerCallback(BranchMapFragment fragment, ArrayList branches) {
        this.fragment = fragment;
        this.branches = branches;
    }

    @Override
    public final void a(u1.a_2 googleMap) {
        v1.b_2 googleMapDelegate = googleMap.a;
        this.fragment.googleMap = googleMap;

        // delete all map indicators
        try {
            googleMapDelegate.clear();
        } catch (RemoteException e) {
            throw new w1.c_2(e);
        }

        ArrayList<w1.a_2> markers = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Runs only when the status check on the app context returns 0.
        if(u.a_2.a(AppUtils.appContext) == 0) {
            try {
                googleMapDelegate.q();
            } catch (RemoteException e) {
                throw new w1.c_2(e);
            }
        }

        // With a null or empty branch list nothing is drawn and the loading spinner stays visible.
        if(this.branches != null && this.branches.isEmpty() == false) {
            // The list was created empty just above, so this loop never runs.
            for (w1.a_2 branchMarker : markers) {
                try {
                    branchMarker.a.A();
                } catch (RemoteException e) {
                    throw new w1.c_2(e);
                }
            }

            // Clear the branch markers
            this.fragment.branchMarkers.clear();

            // Add the markers to the map
            for (int i = 0; i < this.branches.size(); i++) {
                PudoLocation branch = (PudoLocation)this.branches.get(i);

                // Set the markers of the Pudo locations
                w1.b_2 markerData = new w1.b_2();
                LatLng latLng;

                // Parse the coordinates
                if(branch.latitude != null && branch.longitude != null) {
                    double latitude = Double.parseDouble(branch.latitude);
                    double longitude = Double.parseDouble(branch.longitude);
                    latLng = new LatLng(latitude, longitude);
                }
                else latLng = new LatLng(0, 0);
                boundsBuilder.include(latLng);

                markerData.e = m1.a_2.n(R.mipmap.ico_brt_point);
                markerData.b = latLng;
                markerData.c = branch.name;
                // The click handler reads the part after "|" as the index into branches, so ids
                // must not contain "|". For example, id 42 at position 3 gives "42|3".
                markerData.d = branch.id + "|" + i; // i = position of the branch

                w1.a_2 marker = this.fragment.googleMap.a(markerData);

                this.fragment.branchMarkers.add(markerData);
                markers.add(marker);
            }

            // Add the destination indicator
            if(((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).latitude != 0 && ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).longitude != 0) {
                u1.a_2 googleMap_ = this.fragment.googleMap;
                w1.b_2 markerData = new w1.b_2();
                markerData.e = m1.a_2.n(R.mipmap.icona_marker_mappa);
                markerData.b = new LatLng(((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).latitude, ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).longitude);
                markerData.c = ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).name;
                // Its suffix is the branch count followed by a literal "1". With 5 branches this
                // gives "5" + "1" = "51", an index past the end of the list.
                markerData.d = ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).name + "|" + this.branches.size() + "1";

                // Add the destination marker to the map
                googleMap_.a(markerData);
            }

            // Set an event when the marker is clicked
            this.fragment.googleMap.c(new u1.a_2.a_3() {
                @Override
                public final void a(w1.a_2 marker) {
                    // A tag with no "|" throws ArrayIndexOutOfBoundsException, and a tag that is
                    // not a number throws NumberFormatException.
                    int position = Integer.valueOf(marker.a().split("\\|")[1]); // get the saved position
                    // A position equal to branches.size() passes this check, and get() then throws
                    // IndexOutOfBoundsException.
                    if(position <= branches.size()) { // Check if valid
                        position = Integer.valueOf(marker.a().split("\\|")[1]); // get the saved position

                        // Pass the branch object
                        PudoLocation branch = (PudoLocation) branches.get(position);
                        Fragment detailFragment = new PudoDetailFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("filiale", branch);
                        detailFragment.F(args);

                        // Show the detail fragment
                        FragmentManager fragmentManager = fragment.r;
                        BackStackRecord transaction = new BackStackRecord(fragmentManager);
                        transaction.e(R.id.frameContent, detailFragment);
                        transaction.c();
                        transaction.g();
                    }
                }
            });

            // Focus the map
            if(this.fragment.branchMarkers.isEmpty() == false) {
                // With a single branch the camera is first centred on the destination, which is
                // then added to the bounds. The bounds move that follows overrides the centring.
                if(this.fragment.branchMarkers.size() == 1) {
                    // Go to the destination
                    if(((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).latitude != 0 && ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).longitude != 0) {
                        LatLng latLng = new LatLng(((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).latitude, ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).longitude);
                        boundsBuilder.include(latLng); // Add the position to the list of points
                        n1.b_2 cameraUpdate;
                        try {
                            v1.a_2 cameraUpdateFactory = m1.a_2.f;
                            m1.a_2.i(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                            cameraUpdate = cameraUpdateFactory.z(latLng);
                            m1.a_2.h(cameraUpdate);
                        } catch (RemoteException e) {
                            throw new w1.c_2(e);
                        }
                        try {
                            this.fragment.googleMap.a.f(cameraUpdate);
                        } catch (RemoteException e) {
                            throw new w1.c_2(e);
                        }
                    }

                    // Show the map bounds
                    b1.k_2 boundsUpdate = m1.a_2.s(boundsBuilder.a(), 400);
                    try {
                        this.fragment.googleMap.a.v((n1.b_2) boundsUpdate.a);
                    } catch (RemoteException e) {
                        throw new w1.c_2(e);
                    }
                }
                else { // Show the map bounds
                    try {
                        // Errors in this branch are swallowed so the spinner is still hidden
                        // below. The one-branch branch above has no such guard.
                        b1.k_2 boundsUpdate = m1.a_2.s(boundsBuilder.a(), 400);
                        try {
                            this.fragment.googleMap.a.v((n1.b_2) boundsUpdate.a);
                        } catch (RemoteException e) {
                            throw new w1.c_2(e);
                        }

                        // Go to the destination
                        if(((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).latitude != 0 && ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).longitude != 0) {
                            LatLng latLng = new LatLng(((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).latitude, ((Address2) ((Destination)AppGlobals.httpClient.destinationData.value).address).longitude);
                            n1.b_2 cameraUpdate;
                            try {
                                v1.a_2 cameraUpdateFactory = m1.a_2.f;
                                m1.a_2.i(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                                cameraUpdate = cameraUpdateFactory.z(latLng);
                                m1.a_2.h(cameraUpdate);
                            } catch (RemoteException e) {
                                throw new w1.c_2(e);
                            }
                            try {
                                this.fragment.googleMap.a.f(cameraUpdate);
                            } catch (RemoteException e) {
                                throw new w1.c_2(e);
                            }
                        }
                    }
                    catch(Exception e) {

                    }
                }

                // Hide the loading spinner
                ((BRT_Activity_Main) this.fragment.e()).getSpinnerLayout().setVisibility(View.GONE);
            }
        }
    }
}
