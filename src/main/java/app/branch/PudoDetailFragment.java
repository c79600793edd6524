/*
 * Shows one pickup point's name, address, map position, opening hours and open days. The user can
 * choose the point, go back, or open driving directions to it. The point arrives as the "filiale"
 * argument, and a one-element list built from it goes to MapReadyCallback, which writes the map
 * and marker options back into this fragment. Choosing or going back first posts a request through
 * sendPudoRequest, sent on a background RequestTask. GPS updates are requested while the view is
 * created and released by whichever of onPause, onStop or onDestroy runs first.
 */
package app.branch;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.brt.ApiClient;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.MarkerOptions;
import app.model.ShipmentInfo;
import app.model.Destination;
import app.model.Flag;
import app.model.GeoAddress;
import app.model.DayStatus;
import app.model.PudoLocation;
import app.services.PlayServicesAvailability;
import app.tracking.PudoEditFragment;

public final class PudoDetailFragment extends Fragment implements LocationListener {
    /**
     * Set from the arguments in onCreateView and read by every button listener.
     */
    public PudoLocation pudo;
    public TextView navigateButton;
    public com.google.android.gms.maps.MapView mapView;
    public GoogleMap googleMap;
    /**
     * Filled by MapReadyCallback with one option per placed marker.
     */
    public final ArrayList<MarkerOptions> markers = new ArrayList<>();
    /**
     * Holds only the displayed point; the map callback reads it later, once the map is ready.
     */
    public final ArrayList<PudoLocation> pudoList = new ArrayList<>();
    /**
     * Non-null only while GPS updates are registered; each lifecycle release sets it back to null.
     */
    public android.location.LocationManager locationManager;
    public TextView nameView;
    public TextView addressView;
    public TextView hoursView;
    public TextView daysView;
    public TextView selectButton;
    public TextView returnButton;
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = AppUtils.inflater.inflate(com.gecod.bartolini.activity.R.layout.layout_fragment_dettaglio_pudo, viewGroup, false);
        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(getResources().getColor(com.gecod.bartolini.activity.R.color.cl_bianco));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(1).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);
        mapView = (MapView) rootView.findViewById(com.gecod.bartolini.activity.R.id.mapView2);
        navigateButton = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView43);
        nameView = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView9);
        addressView = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView14);
        hoursView = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView47);
        daysView = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView49);
        selectButton = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView42);
        returnButton = (TextView) rootView.findViewById(com.gecod.bartolini.activity.R.id.textView41);
        // The arguments must be present and hold a PudoLocation; without one, the next line fails
        // with NullPointerException.
        pudo = (PudoLocation) getArguments().getSerializable("filiale");
        nameView.setText(pudo.pointName);
        addressView.setText(pudo.address);
        selectButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(android.view.View view) {
                // Selecting sends btnNext with the point's id and stores the choice in the shared
                // pending change. It then opens the edit screen.
                sendPudoRequest(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "1", false, pudo.pudoId);
                AppGlobals.pendingChange.selectedPudo = pudo;
                Fragment fragment = new PudoEditFragment();
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("caller", "fermopoint");
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(com.gecod.bartolini.activity.R.id.frameContent, fragment);
                // Adding to the back stack lets Back return to this detail screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(android.view.View view) {
                // Going back sends btnReset without a point id and then pops this screen.
                sendPudoRequest(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "1", true, pudo.pudoId);
                getActivity().onBackPressed();
            }
        });
        if (PlayServicesAvailability.checkAvailability(AppUtils.appContext) == 0) {
            locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Updates at most every 2000 ms or 10 m go to this fragment. The platform throws
            // SecurityException if location permission is not granted.
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000L, 10.0f, this);
            locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        }
        navigateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(android.view.View view) {
                String fallback = "";
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + (pudo != null ? pudo.address : "")));
                ShipmentInfo inflightOptions = AppGlobals.inflightOptions;
                if (inflightOptions != null) {
                    Flag pudoOption = inflightOptions.pudo;
                    if (pudoOption != null) {
                        // The key is cast to Destination and its location to GeoAddress, so a key
                        // of another type fails with ClassCastException. A latitude or longitude
                        // of exactly 0.0 counts as unknown.
                        Object destination = pudoOption.key;
                        // route from the shipment's own address when its coordinates are known
                        if (destination != null && ((Destination) destination).location != null
                                && ((GeoAddress) ((Destination) destination).location).latitude != 0.0
                                && ((GeoAddress) ((Destination) destination).location).longitude != 0.0) {
                            // Example: with coordinates 45.46, 9.19 known, the URL becomes
                            // saddr=<shipment address>&daddr=<point address>.
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr="
                                            + ((GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location).address
                                            + "&daddr="
                                            + (pudo != null ? pudo.address : fallback)));
                        }
                    }
                }
                startActivity(intent);
            }
        });
        // The MapView lifecycle call comes before maps initialization, and mapView.onResume follows it.
        mapView.onCreate(bundle);
        try {
            Context applicationContext = getActivity().getApplicationContext();
            synchronized (MapsInitializer.class) {
                // Initialization runs under the class lock, and any failure is only printed, so
                // onResume and getMapAsync still run.
                MapsInitializer.initialize(applicationContext, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.onResume();
        // The shown pudo is the only entry, so the map callback always sees one element, also when
        // the view is created again.
        pudoList.clear();
        pudoList.add(pudo);
        // The callback fires later on the main thread once the map is ready, filling googleMap and
        // markers.
        mapView.getMapAsync(new MapReadyCallback(this, pudoList));
        // Each day yields one line: the padded day name followed by the note, the hours, or note \
        // hours. A day with neither adds an empty line.
        for (DayStatus hours : pudo.dayStatus) {
            String line = "";
            String note = hours.note;
            // equals is called on note, so note must be non-null; the literal text "null" is
            // treated as no note.
            if (note.equals("null")) {
                note = null;
            }
            // day names are padded to a fixed 15-character column
            if (note != null && !note.isEmpty()) {
                // Appending 17 spaces before taking 15 characters keeps substring in range. "Lun"
                // becomes "Lun" plus 12 spaces, and a name longer than 15 characters is cut.
                line = hours.getDayName().concat("                 ").substring(0, 15) + " " + note;
            }
            if (hours.getHours() != null) {
                if (line.isEmpty()) {
                    if (!hours.getHours().isEmpty()) {
                        line = hours.getDayName().concat("                 ").substring(0, 15) + " " + hours.getHours();
                    }
                } else if (!hours.getHours().isEmpty()) {
                    // With both present the line reads, for example, "<day padded> <note> \
                    // <hours>".
                    line = line + " \\ " + hours.getHours();
                }
            }
            hoursView.append(line + "\n");
        }
        // A second pass lists, one per line, only days that are neither closed nor a holiday.
        for (DayStatus hours : pudo.dayStatus) {
            String dayName;
            if (!hours.closed && !hours.holiday) {
                dayName = hours.getDayName();
            } else {
                dayName = "";
            }
            if (!dayName.isEmpty()) {
                daysView.append(dayName.concat("\n"));
            }
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing updates and nulling the manager lets the first of the three lifecycle releases
        // do the work while later ones skip.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Updates are registered only in onCreateView, so after a pause none arrive until the view
        // is created again.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    /**
     * Example: isReturn false ends the query with btnOption=1&btnNext=1&newPudoId=<id>. isReturn
     * true ends it with btnReset=1 and no point id.
     */
    public final void sendPudoRequest(String code, String sessionId, String option, boolean isReturn, String pudoId) {
        // The builder has no scheme or host, so its string is just the query, starting with '?'.
        android.net.Uri.Builder builder = new android.net.Uri.Builder();
        builder.appendQueryParameter("OP", "B");
        builder.appendQueryParameter("CD", code);
        builder.appendQueryParameter("S", "");
        builder.appendQueryParameter("sessionId", sessionId);
        builder.appendQueryParameter("OS", "Android");
        builder.appendQueryParameter("Device", android.os.Build.MODEL);
        builder.appendQueryParameter("V", AppUtils.getAppVersion());
        builder.appendQueryParameter("opzioni", "1");
        builder.appendQueryParameter("btnOption", "1");
        builder.appendQueryParameter(isReturn ? "btnReset" : "btnNext", "1");
        if (!isReturn) {
            builder.appendQueryParameter("newPudoId", pudoId);
        }
        // execute runs doInBackground off the main thread and then onPostExecute on the main
        // thread.
        new RequestTask(builder.build().toString()).execute();
    }

    /**
     * All four listener callbacks are empty, so requested updates are received but not acted on.
     */
    @Override
    public final void onLocationChanged(android.location.Location location) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, android.os.Bundle extras) {
    }

    public final class RequestTask extends AsyncTask {
        public final String query;

        @Override
        public final Object doInBackground(Object[] params) {
            String result = null;
            try {
                // With no network nothing is posted and the result stays null. A RuntimeException
                // while posting leaves it null the same way.
                if (AppUtils.isNetworkAvailable()) {
                    result = ApiClient.postRequest(query, AppGlobals.logUrl);
                }
            } catch (RuntimeException ignored) {
            }
            return result;
        }

        /**
         * Uri.Builder percent-encodes parameter values, so the leading '?' is the only one
         * removed.
         */
        public RequestTask(String rawQuery) {
            // the query string is sent without its leading '?'
            query = rawQuery.replace("?", "");
        }

        @Override
        public final void onPostExecute(Object object) {
            // The base AsyncTask onPostExecute does nothing, so no screen update follows the
            // request.
            super.onPostExecute((String) object);
        }
    }
}
