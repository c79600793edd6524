/*
 * Shows a list of pickup points both as markers on a Google map and as a horizontal RecyclerView,
 * with two tab labels switching which of the two is visible. onCreateView reads the points from
 * the "array" argument, wires the tabs, sets the adapter and asks the MapView for its map, handing
 * the points to BranchMarkerCallback, which stores the map in googleMap and fills branchMarkers.
 * The MapView lifecycle is forwarded by hand from onCreateView, onResume, onPause and onDestroy.
 * As a LocationListener, the first non-null fix rebuilds the list and map once, and later fixes
 * are ignored.
 */
package app.branch;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.MarkerOptions;

import app.brt.AppUtils;
import app.model.PudoLocation;

import java.util.ArrayList;

public final class BranchMapFragment extends Fragment implements LocationListener {
    public View rootView;
    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Null until the first fix arrives in onLocationChanged; once it is set, later fixes no longer
     * rebuild the list and map.
     */
    public Location lastLocation;
    public TextView mapTab;
    public TextView listTab;
    public RecyclerView branchList;
    public ArrayList<PudoLocation> branches;
    /**
     * Filled by BranchMarkerCallback with the options of each point marker it places and cleared
     * there before each rebuild, so it counts points that had coordinates, not the destination
     * marker.
     */
    public final ArrayList<MarkerOptions> branchMarkers = new ArrayList<>();

    public BranchMapFragment() {
        // Starts empty so the field is not null before onCreateView replaces it with the fragment
        // argument.
        this.branches = new ArrayList<>();
    }

    /**
     * Forwards the pause to the map.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // mapView is only set in onCreateView, so this check covers a fragment whose view was
        // never created.
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    /**
     * Forwards destroy to the map the same way as pause.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates through the shared inflater in AppUtils rather than the one passed in, without
        // attaching to the container.
        this.rootView = AppUtils.inflater.inflate(R.layout.layout_fragment_pudi, viewGroup, false);

        // Casts the host to the main activity class, so any other host throws ClassCastException;
        // the first bottom navigation item is marked selected and the bar is made visible.
        BRT_Activity_Main activity = (BRT_Activity_Main) this.getActivity();
        activity.navigationView.setBackgroundColor(this.getResources().getColor(R.color.cl_bianco));
        activity.navigationView.getMenu().getItem(0).setChecked(true);
        ((BRT_Activity_Main) this.getActivity()).navigationView.setVisibility(View.VISIBLE);

        TextView title = this.rootView.findViewById(R.id.textView5);
        this.mapView = this.rootView.findViewById(R.id.mapView);
        this.mapTab = this.rootView.findViewById(R.id.textView8);
        this.listTab = this.rootView.findViewById(R.id.textView7);
        this.branchList = this.rootView.findViewById(R.id.expandableListView);
        title.setText(R.string.txt_fermopoint);

        // Unchecked cast of the Serializable stored under "array"; getArguments() must be
        // non-null, so the fragment has to be created with those arguments.
        this.branches = (ArrayList<PudoLocation>) this.getArguments().getSerializable("array");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        this.branchList.setLayoutManager(layoutManager);

        this.branchList.setHasFixedSize(true);

        // Swaps text colours and backgrounds so the tapped tab is the highlighted one; the list
        // becomes INVISIBLE rather than GONE, so it keeps its layout space.
        mapTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Change style
                mapTab.setTextColor(getResources().getColor(R.color.cl_bianco));
                listTab.setTextColor(getResources().getColor(R.color.cl_rosso));
                listTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                mapTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));

                // Show the map
                mapView.setVisibility(View.VISIBLE);
                branchList.setVisibility(View.INVISIBLE);
            }
        });

        listTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Change style
                listTab.setTextColor(getResources().getColor(R.color.cl_bianco));
                mapTab.setTextColor(getResources().getColor(R.color.cl_rosso));
                listTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                mapTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_grey_account));

                // Show the listview
                branchList.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.INVISIBLE);

                // Fill the listview
                BranchAdapter adapter = new BranchAdapter(branches, getParentFragmentManager());
                branchList.setAdapter(adapter);
            }
        });

        // Select the map tab
        this.mapTab.performClick();

        // The list gets its adapter up front as well, though it stays hidden until the list tab is
        // tapped.
        BranchAdapter adapter = new BranchAdapter(this.branches, this.getParentFragmentManager());
        this.branchList.setAdapter(adapter);
        // The map loads asynchronously; BranchMarkerCallback runs once it is ready and needs this
        // fragment to store the map and record markers.
        mapView.getMapAsync(new BranchMarkerCallback(this, this.branches));

        // The MapView must receive onCreate before it is shown; the saved state bundle is passed
        // straight through.
        this.mapView.onCreate(bundle);

        try {
            Context applicationContext = this.getActivity().getApplicationContext();

            // Initialisation runs under a lock on the MapsInitializer class; any failure is only
            // printed, so the view is still returned.
            synchronized (MapsInitializer.class) {
                MapsInitializer.initialize(applicationContext, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resumed here as well as in onResume, so the map is live as soon as the view is created.
        this.mapView.onResume();

        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Unlike onPause there is no null check, so this relies on onCreateView having run first.
        this.mapView.onResume();
    }

    @Override
    public final void onLocationChanged(Location location) {
        if(location == null)
            return;

        // Only the first location triggers a rebuild; the location itself is passed to neither the
        // adapter nor the callback, so the rebuild uses the same points.
        if(lastLocation == null) {
            lastLocation = location;

            // refresh the branches list
            BranchAdapter adapter = new BranchAdapter(this.branches, this.getParentFragmentManager());
            this.branchList.setAdapter(adapter);

            // set the branches map
            this.mapView.getMapAsync(new BranchMarkerCallback(BranchMapFragment.this, this.branches));
        }
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public final void onProviderEnabled(String s) {

    }

    @Override
    public final void onProviderDisabled(String s) {

    }
}
