/*
 * Lists the branches from AppGlobals.branches on a map and in an expandable list, both filtered by
 * straight-line distance from a reference point. The reference point comes from geocoding the
 * typed text (searchByAddress) or reverse geocoding the device fix (searchByLocation). Both feed
 * mostraFiliali, which fills listaFilialiFiltrate, rebuilds the list through displayEList and
 * hands the same list to BranchMapCallback to place markers. The radius lives in the static raggio
 * string, set to "40 KM" by each search action and changed through RadiusClickListener and
 * RadiusDismissListener, which rerun the search.
 */
package app.tracking;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.BranchDetail;
import app.services.PlayServicesAvailability;
import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows the branches from AppGlobals.branches both as map markers and as an expandable list
 * grouped by BranchDetail.group. Both views are filtered by distance from a chosen location and by
 * the radius in raggio.
 */
public final class BranchFragment extends Fragment implements LocationListener, OnMapsSdkInitializedCallback
{

    public View rootView;
    public MapView mapView;
    /**
     * Latest fix, from onLocationChanged or getLastKnownLocation. It is kept on the instance, so
     * it survives view recreation, and it is the center used by the location button and by the
     * radius dialog.
     */
    public Location lastLocation;
    public TextView mapTab;
    public TextView listTab;
    public ImageView locationButton;
    public LocationManager locationManager;
    public EditText searchField;
    public TextView radiusLabel;
    /**
     * Radius as display text such as "40 KM", or "" for no limit. Being static, it is shared by
     * every instance and read directly by RadiusDismissListener; onCreateView resets it to "".
     */
    public static String raggio = "";
    public GoogleMap googleMap;
    /**
     * Options of the markers currently drawn, refilled by BranchMapCallback and used there to fit
     * the camera.
     */
    public final ArrayList<MarkerOptions> marks = new ArrayList<>();
    /**
     * Branches that passed the last filter. This same list object is passed to BranchMapCallback,
     * which indexes it by marker snippet, so its order must match the markers until a click is
     * resolved.
     */
    public final ArrayList<BranchDetail> listaFilialiFiltrate = new ArrayList<>();
    public ExpandableListView expandableListView;
    public BranchListAdapter expandableListAdapter;
    public ArrayList<String> expandableListTitle;

    /**
     * With rad "" or loc null no distance test runs, and every branch passes. The spinner shown
     * here is hidden below when nothing passes, otherwise by BranchMapCallback once markers are
     * placed.
     */
    public final void mostraFiliali(Location loc, String rad)
    {
        ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
        listaFilialiFiltrate.clear();
        for (BranchDetail f : AppGlobals.branches)
        {
            // The Location provider name is only a label; distanceTo uses just the coordinates,
            // which are stored as strings and parsed here.
            Location newLoc = new Location(f.zipCode);
            newLoc.setLatitude(Double.parseDouble(f.latitude));
            newLoc.setLongitude(Double.parseDouble(f.longitude));
            if (!rad.equals("") && loc != null)
            {
                float distanceInMeters = newLoc.distanceTo(loc);
                // Turns the label back into a number: "40 KM" becomes 40.0, and a comma decimal
                // such as "12,5 KM" becomes 12.5.
                double distanceInKM = Double.parseDouble(rad.replace(" KM", "").replace(",", "."));
                DecimalFormat df = new DecimalFormat("#.##");
                // Rounds to two decimals; DecimalFormat follows the default locale and may print a
                // comma, swapped for a dot so Double.valueOf can parse it. Example: 40004 m gives
                // "40", so 40.0 is kept against 40.0; 40250 m gives 40.25 and is skipped.
                double kmToDisplay = Double.valueOf(df.format(distanceInMeters / 1000).replace(",", "."));
                if(kmToDisplay> distanceInKM) continue;
            }


            listaFilialiFiltrate.add(f);
        }

        // With nothing in range the user gets a toast, yet displayEList below falls back to every
        // branch, while the map callback draws no markers for the empty list.
        if (listaFilialiFiltrate.isEmpty()) {
            Toast.makeText(AppUtils.appContext, AppUtils.appContext.getResources().getString(R.string.no_filiali), Toast.LENGTH_LONG).show();
            ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }

        displayEList();

        // The callback runs when the map is ready and reads listaFilialiFiltrate as it is at that
        // moment.
        mapView.getMapAsync(new BranchMapCallback(this, listaFilialiFiltrate));
    }

    /**
     * Builds a new adapter each time: branches are bucketed by their group string, titles are
     * sorted alphabetically, and each bucket keeps the source order. If the last filter left
     * nothing, all branches are shown instead.
     */
    public final void displayEList() {
        expandableListTitle = new ArrayList<String>();
        HashMap<String, ArrayList<BranchDetail>> expandableListDetail = new HashMap<String, ArrayList<BranchDetail>>();
        ArrayList<BranchDetail> daUtilizzare;
        if(listaFilialiFiltrate.isEmpty())
            daUtilizzare = AppGlobals.branches;
        else
            daUtilizzare = listaFilialiFiltrate;

        expandableListDetail.clear();
        for(BranchDetail bd: daUtilizzare)
        {
            ArrayList<BranchDetail> rimappare = null;
            // The first branch of a group creates its bucket and later ones are appended; the put
            // on an existing bucket stores the same list again.
            if(expandableListDetail.get(bd.group) != null)
            {
                rimappare = expandableListDetail.get(bd.group);
                rimappare.add(bd);
                expandableListDetail.put(bd.group, rimappare);
            }
            else
            {
                rimappare = new ArrayList<BranchDetail>();
                rimappare.add(bd);
                expandableListDetail.put(bd.group, rimappare);
            }
        }

        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        Collections.sort(expandableListTitle);
        expandableListAdapter = new BranchListAdapter(AppUtils.appContext, expandableListTitle,
                expandableListDetail);
        // Drops the default expand indicator, since getGroupView draws its own arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(expandableListAdapter);
    }

    /**
     * Takes only the first geocoder match, with ", IT" appended as a country hint. No match just
     * hides the spinner and leaves list and map as they were; an IOException shows every branch by
     * passing a null location.
     */
    public final void searchByAddress(String query) {
        ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
        Geocoder g = new Geocoder(AppUtils.appContext, Locale.getDefault());
        try
        {
            List<Address> list = g.getFromLocationName(query + ", IT", 1);
            if(list != null && list.size()>0)
            {
                // The search text becomes the provider label; only the coordinates are used.
                Location preLocation = new Location(searchField.getText().toString());
                preLocation.setLatitude(list.get(0).getLatitude());
                preLocation.setLongitude(list.get(0).getLongitude());
                mostraFiliali(preLocation, raggio);
            }
            else
                ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
        catch (IOException e)
        {
            mostraFiliali(null, raggio);
            e.printStackTrace();
            ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Centers the filter on the reverse-geocoded address's coordinates rather than on loc itself.
     * No match and IOException are handled as in searchByAddress.
     */
    public final void searchByLocation(Location loc) {
        ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
        Geocoder g = new Geocoder(AppUtils.appContext, Locale.getDefault());
        try
        {
            List<Address> list = g.getFromLocation(loc.getLatitude(), loc.getLongitude(),1);
            if(list != null && list.size()>0)
            {
                Location preLocation = new Location(searchField.getText().toString());
                preLocation.setLatitude(list.get(0).getLatitude());
                preLocation.setLongitude(list.get(0).getLongitude());
                mostraFiliali(preLocation, raggio);
            }
            else
                ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
        catch (IOException e)
        {
            mostraFiliali(null, raggio);
            e.printStackTrace();
            ((BRT_Activity_Main) BranchFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = AppUtils.inflater.inflate(R.layout.layout_fragment_filiali, container, false);
        ((BRT_Activity_Main)BranchFragment.this.getActivity()).navigationView.setBackgroundColor(getResources().getColor(R.color.cl_bianco));
        ((BRT_Activity_Main)BranchFragment.this.getActivity()).navigationView.getMenu().getItem(1).setChecked(true);
        ((BRT_Activity_Main)getActivity()).navigationView.setVisibility(View.VISIBLE);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        mapTab = rootView.findViewById(R.id.textView8);
        listTab = rootView.findViewById(R.id.textView7);
        locationButton = rootView.findViewById(R.id.imageView9);
        searchField = rootView.findViewById(R.id.editText2);
        radiusLabel = (TextView) rootView.findViewById(R.id.textView6);
        // Each new view starts without a radius limit, even though raggio is static.
        raggio = "";
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        // The tabs swap colors and toggle which of map and list is visible; INVISIBLE keeps the
        // hidden one laid out.
        mapTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mapTab.setTextColor(getResources().getColor(R.color.cl_bianco));
                listTab.setTextColor(getResources().getColor(R.color.cl_rosso));
                listTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                mapTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                mapView.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.INVISIBLE);
            }
        });

        radiusLabel.setOnClickListener(new RadiusClickListener(this));

        listTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                listTab.setTextColor(getResources().getColor(R.color.cl_bianco));
                mapTab.setTextColor(getResources().getColor(R.color.cl_rosso));

                listTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                mapTab.setBackground(getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                expandableListView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.INVISIBLE);
                // Rebuilds the list from the current filter each time the list tab is chosen.
                displayEList();
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A known fix is searched right away with the default 40 km radius.
                if (lastLocation != null)
                {
                    raggio = "40 KM";
                    radiusLabel.setText(AppUtils.appContext.getResources().getString(R.string.raggio) + (raggio.equals("") ? "Km " : raggio));
                    searchByLocation(lastLocation);
                }
                else
                {
                    // Without a fix, GPS updates (2 s or 100 m) are requested only when the
                    // availability check returns 0, and the last GPS fix is tried at once; if that
                    // is null too, nothing is searched until a later tap finds a stored fix.
                    int status = PlayServicesAvailability.checkAvailability(AppUtils.appContext);
                    if (status == 0) {
                        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 100, BranchFragment.this);

                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            raggio = "40 KM";
                            radiusLabel.setText(AppUtils.appContext.getResources().getString(R.string.raggio) + (raggio.equals("") ? "Km " : raggio));
                            searchByLocation(lastLocation);
                        }
                    }
                }
            }
        });

        // Network updates (2 s or 10 m) reach lastLocation through onLocationChanged. The check
        // below only succeeds when this instance kept a fix from an earlier view.
        int status = PlayServicesAvailability.checkAvailability(AppUtils.appContext);
        if (status == 0) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, BranchFragment.this);

            if (lastLocation != null) {
                raggio = "40 KM";
                radiusLabel.setText(AppUtils.appContext.getResources().getString(R.string.raggio) + (raggio.equals("") ? "Km " : raggio));
                searchByLocation(lastLocation);
            }
        }

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!searchField.getText().toString().isEmpty())
                {
                    raggio = "40 KM";
                    radiusLabel.setText(AppUtils.appContext.getResources().getString(R.string.raggio) + (raggio.equals("") ? "Km " : raggio));
                    searchByAddress(searchField.getText().toString());
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        // Starts in map mode.
        mapTab.performClick();

        // The MapView needs onCreate with the saved state before it can draw; onPause, onResume
        // and onDestroy are forwarded below.
        mapView.onCreate(savedInstanceState);
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext(), 2, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.onResume();

        return rootView;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) return;
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extra) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mapView != null)
        {
            mapView.onDestroy();
        }
        if(locationManager != null)
        {
            // Stops updates so the destroyed fragment is no longer called back.
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }


    /**
     * Updates stop here and onResume does not restart them; they return only when onCreateView or
     * the location button requests them again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mapView != null)
        {
            mapView.onPause();
        }
        if(locationManager != null)
        {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Relies on onCreateView having set mapView.
        mapView.onResume();
    }

    /**
     * Adapter over the sorted group titles and a map from each title to its branches. Ids are
     * plain positions, which is why hasStableIds returns false.
     */
    public final class BranchListAdapter extends BaseExpandableListAdapter
    {
        public final Context context;
        public final List<String> expandableListTitle;
        public final HashMap<String, ArrayList<BranchDetail>> expandableListDetail;

        public BranchListAdapter(Context context, List<String> expandableListTitle,
                                  HashMap<String, ArrayList<BranchDetail>> expandableListDetail) {
            this.context = context;
            this.expandableListTitle = expandableListTitle;
            this.expandableListDetail = expandableListDetail;
        }

        @Override
        public Object getChild(int listPosition, int expandedListPosition) {
            // Finds the bucket by the title at listPosition, then the branch at
            // expandedListPosition inside it.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            return expandedListPosition;
        }



        @Override
        public View getChildView(int listPosition, final int expandedListPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final BranchDetail expandedListText = (BranchDetail) getChild(listPosition, expandedListPosition);
            // A recycled row is reused; a new one is inflated only when none is supplied.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_list_filiali, null);
            }
            TextView t = (TextView) convertView.findViewById(R.id.txt_title);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_item);

            TextView elem = (TextView) convertView.findViewById(R.id.txt_element);
            t.setText(expandedListText.name);
            // The second line repeats the branch name in lower case after the city.
            elem.setText(expandedListText.address + " " + expandedListText.zipCode + "\n" + expandedListText.city + " " + expandedListText.name.toLowerCase() + "\nTel: " + expandedListText.phone);


            // Opens BranchDetailFragment with the branch serialized under "filiale", replacing the
            // content frame and adding to the back stack so Back returns here.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new BranchDetailFragment();
                    FragmentManager fm = BranchFragment.this.getParentFragmentManager();
                    Bundle b = new Bundle();
                    b.putSerializable("filiale", expandedListText);
                    fragment.setArguments(b);
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.frameContent, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .size();
        }

        @Override
        public Object getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            return listPosition;
        }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            String listTitle = (String) getGroup(listPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_list_group_filiali, null);
            }
            ImageView im = (ImageView) convertView.findViewById(R.id.imageView20);
            TextView listTitleTextView = (TextView) convertView
                    .findViewById(R.id.txt_title);
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(listTitle);
            // The arrow points up while the group is expanded and down while collapsed.
            im.setImageDrawable(BranchFragment.this.getActivity().getResources().getDrawable(isExpanded ? R.drawable.baseline_keyboard_arrow_up_black_24dp : R.drawable.baseline_keyboard_arrow_down_black_24dp));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            return true;
        }
    }
}
