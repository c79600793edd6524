/*
 * Draws the branches chosen by BranchFragment.mostraFiliali as markers once the map is ready,
 * links each marker to its branch by index, and moves the camera to show them. It writes the map
 * and the marker options back into the fragment, so googleMap and marks there reflect the latest
 * drawing. Calls go through the map's delegate, and a RemoteException from it is rethrown
 * unchecked as RuntimeRemoteException.
 */
package app.tracking;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.brt.AppUtils;
import app.maps.delegates.CameraUpdateFactoryDelegate;
import app.maps.delegates.GoogleMapDelegate;
import app.model.BranchDetail;
import app.services.PlayServicesAvailability;
import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;

public final class BranchMapCallback implements OnMapReadyCallback {

    /**
     * branches is the fragment's filtered list itself, so marker clicks index whatever that list
     * holds at click time.
     */
    public BranchMapCallback(BranchFragment fragment, ArrayList<BranchDetail> branches)
    {
        this.fragment = fragment;
        this.branches = branches;
    }

    public final BranchFragment fragment;
    public final ArrayList<BranchDetail> branches;

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        GoogleMapDelegate mapDelegate = googleMap.delegate;
        fragment.googleMap = googleMap;
        try
        {
            // Wipes the markers of the previous filter before the new set is drawn.
            mapDelegate.clear();
        }
        catch (RemoteException e)
        {
            throw new RuntimeRemoteException(e);
        }
        ArrayList<Marker> markers = new ArrayList<Marker>();
        // Any running camera animation is stopped, only when the availability check returns 0.
        int status = PlayServicesAvailability.checkAvailability(AppUtils.appContext);
        if (status == 0)
        {
            try
            {
                mapDelegate.stopAnimation();
            }
            catch (RemoteException e)
            {
                throw new RuntimeRemoteException(e);
            }
        }
        // An empty list leaves the map cleared with no markers; the spinner is not hidden here
        // because mostraFiliali already hid it in that case.
        if (branches != null && !branches.isEmpty())
        {
            for (final Marker m : markers)
            {
                try
                {
                    m.delegate.remove();
                }
                catch (RemoteException e)
                {
                    throw new RuntimeRemoteException(e);
                }
            }
            fragment.marks.clear();
            for (int i = 0; i < branches.size(); i++)
            {
                final BranchDetail fil = branches.get(i);
                final MarkerOptions mark = new MarkerOptions();
                // the snippet carries the branch index, read back when a marker is clicked
                if (fil.latitude != null)
                {
                    if (fil.longitude != null)
                    {
                        // Every branch gets the same marker icon.
                        mark.icon = app.util.AppUtils.newBitmapDescriptor(R.mipmap.icona_marker_mappa);
                        mark.position = new LatLng(Double.parseDouble(fil.latitude), Double.parseDouble(fil.longitude));
                        mark.title = fil.name;
                        mark.snippet = fil.address + "|" + i;
                    }
                    else
                    {
                        mark.icon = app.util.AppUtils.newBitmapDescriptor(R.mipmap.icona_marker_mappa);
                        // A branch missing a coordinate is placed at 0,0 rather than skipped, so
                        // the indexes in the snippets stay aligned with the list.
                        mark.position = new LatLng(0, 0);
                        mark.title = fil.name;
                        mark.snippet = fil.address + "|" + i;
                    }
                }
                else
                {
                    mark.icon = app.util.AppUtils.newBitmapDescriptor(R.mipmap.icona_marker_mappa);
                    mark.position = new LatLng(0, 0);
                    mark.title = fil.name;
                    mark.snippet = fil.address + "|" + i;
                }
                Marker m = fragment.googleMap.addMarker(mark);
                fragment.marks.add(mark);
                markers.add(m);
            }

            fragment.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public void onMarkerClick(Marker mapMarker) {
                    // Takes the part after "|" as the index: the snippet "Via Roma 1|3" resolves
                    // to branches.get(3). The detail screen then opens as it does from the list.
                    BranchDetail fil = branches.get(Integer.valueOf(mapMarker.getSnippet().split("\\|")[1]));

                    Fragment detail = new BranchDetailFragment();

                    FragmentManager fm = fragment.getParentFragmentManager();
                    Bundle b = new Bundle();
                    b.putSerializable("filiale", fil);
                    detail.setArguments(b);
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.frameContent, detail);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            if (!fragment.marks.isEmpty())
            {
                // Padding in pixels around the bounds when several markers are fitted.
                int padding = 150;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (final MarkerOptions m : fragment.marks)
                {
                    builder.include(m.position);
                }
                // One marker gives bounds with no extent, so the camera instead jumps straight to
                // it at zoom 12 with no tilt or bearing.
                if (fragment.marks.size() == 1)
                {
                    LatLng loc = new LatLng(fragment.marks.get(0).position.latitude, fragment.marks.get(0).position.longitude);
                    CameraPosition cp = new CameraPosition(loc, 12f, 0, 0);
                    IObjectWrapper cu;
                    try
                    {
                        CameraUpdateFactoryDelegate factory = app.util.AppUtils.cameraUpdateFactory;
                        app.util.AppUtils.checkNotNullWithMessage(factory, "CameraUpdateFactory is not initialized");
                        cu = factory.newCameraPosition(cp);
                        app.util.AppUtils.checkNotNull(cu);
                    }
                    catch (RemoteException e)
                    {
                        throw new RuntimeRemoteException(e);
                    }
                    try
                    {
                        mapDelegate.moveCamera(cu);
                    }
                    catch (RemoteException e)
                    {
                        throw new RuntimeRemoteException(e);
                    }
                }
                else
                {
                    try
                    {
                        // Several markers: the camera animates to a box holding all of them.
                        CameraUpdate cu = app.util.AppUtils.newCameraUpdateForBounds(builder.build(), padding);
                        fragment.googleMap.animateCamera(cu);
                    }
                    catch (Exception e)
                    {
                        // the camera keeps its current position
                    }
                }
            }
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }
}
