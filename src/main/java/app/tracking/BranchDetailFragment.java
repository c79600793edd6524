/*
 * Shows one branch passed in the "filiale" argument: its name, address, opening hours and contact
 * fields, plus tap targets that open the mail app, the dialer and a maps route to its coordinates.
 * onCreateView fills every view once. When play services report 0 and fine location is granted, it
 * registers this fragment for GPS updates and reads the last known GPS fix to work out the
 * distance label. The LocationManager field is shared by onCreateView and the three teardown
 * callbacks, which unregister and null it so that removal happens at most once.
 */
package app.tracking;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppUtils;
import app.model.BranchDetail;
import app.services.PlayServicesAvailability;

import java.text.DecimalFormat;

public final class BranchDetailFragment extends Fragment implements android.location.LocationListener {
    public View rootView;
    public BranchDetail branch;
    public LocationManager locationManager;
    /**
     * Set from getLastKnownLocation in onCreateView and replaced by each non-null fix delivered to
     * onLocationChanged.
     */
    public Location lastLocation;
    public TextView nameText;
    public TextView addressText;
    public TextView addressLine2Text;
    public TextView phoneText;
    public TextView faxText;
    public TextView emailText;
    public TextView distanceText;
    public TextView detailsText;
    public TextView hoursText;
    public TextView clientHoursText;
    public RelativeLayout callLayout;
    public RelativeLayout writeLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the shared AppUtils.inflater rather than the inflater argument; attachToRoot is
        // false because the fragment manager adds the returned view to container itself.
        rootView = AppUtils.inflater.inflate(R.layout.layout_fragment_dettaglio_locale, container, false);

        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(getResources().getColor(R.color.cl_bianco));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(1).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);

        callLayout = rootView.findViewById(R.id.rl_chiama);
        writeLayout = rootView.findViewById(R.id.rl_scrivi);
        distanceText = rootView.findViewById(R.id.textView15);
        nameText = rootView.findViewById(R.id.textView9);
        detailsText = rootView.findViewById(R.id.textView14);
        hoursText = rootView.findViewById(R.id.txt_orari);
        clientHoursText = rootView.findViewById(R.id.txt_orari_clienti);
        addressText = rootView.findViewById(R.id.txt_indirizzo);
        addressLine2Text = rootView.findViewById(R.id.txt_indirizzo2);
        phoneText = rootView.findViewById(R.id.txt_telefono);
        faxText = rootView.findViewById(R.id.txt_fax);
        emailText = rootView.findViewById(R.id.txt_email);
        RelativeLayout mailLayout = rootView.findViewById(R.id.rl_email);
        RelativeLayout faxLayout = rootView.findViewById(R.id.rl_fax);
        RelativeLayout phoneLayout = rootView.findViewById(R.id.rl_telefono);
        // The phone, fax and mail rows start hidden and nothing in this class shows them again,
        // though their texts are still filled in below.
        phoneLayout.setVisibility(View.GONE);
        faxLayout.setVisibility(View.GONE);
        mailLayout.setVisibility(View.GONE);
        Bundle args = getArguments();
        // Precondition: the arguments carry a BranchDetail under "filiale"; with no arguments args
        // is null and this line throws.
        branch = (BranchDetail) args.getSerializable("filiale");
        nameText.setText(branch.name);
        AppUtils.setCurrentScreen(getActivity(), "" + branch.branchId, "dettaglioFiliali");
        // Joins street and place on two lines, e.g. address "Via A 1", zip "20100", city "X",
        // province "MI" gives "Via A 1\n20100 - X MI".
        detailsText.setText(branch.address + "\n" + branch.zipCode + " - " + branch.city + " " + branch.province);
        // address must be non-null here; an empty address hides the separate first address line,
        // while the summary above still starts with an empty row.
        if (branch.address.equals("")) {
            addressText.setVisibility(View.GONE);
        } else {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(branch.address);
        }
        addressLine2Text.setText(branch.zipCode + " - " + branch.city + " " + branch.province);
        hoursText.setText(branch.hours);
        clientHoursText.setText(branch.clientHours);
        phoneText.setText(branch.phone);
        faxText.setText(branch.fax);
        emailText.setText(branch.email);
        writeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The mailto URI is built from the raw email field, so an empty field opens a mail
                // view with no recipient.
                Uri parse = Uri.parse("mailto:" + branch.email);
                startActivity(new Intent(Intent.ACTION_VIEW, parse));
            }
        });

        callLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + branch.phone));
                startActivity(callIntent);
            }
        });

        // A result of 0 is taken as available; otherwise, or without the location permission, no
        // location is requested and lastLocation stays null, so no distance is shown.
        int playServicesAvailability = PlayServicesAvailability.checkAvailability(AppUtils.appContext);
        double distanceKm = 0;
        if (playServicesAvailability == 0 && getActivity().checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Updates arrive at most every 2000 ms and only after moving 10 m; this fragment
            // receives them in onLocationChanged until a teardown callback removes it.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, this);
            // Can return null when no GPS fix is cached, in which case no distance is computed.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }


        if (lastLocation != null) {
            Location branchLocation = new Location("Filiale Poynt");
            // latitude and longitude are strings and must parse as doubles, otherwise
            // NumberFormatException escapes onCreateView.
            branchLocation.setLatitude(Double.parseDouble(branch.latitude));
            branchLocation.setLongitude(Double.parseDouble(branch.longitude));
            float distanceMeters = branchLocation.distanceTo(lastLocation);
            // Float metres divided by 1000 gives kilometres, e.g. 12345.6 m becomes about 12.3456
            // km.
            distanceKm = distanceMeters / 1000;
            DecimalFormat df = new DecimalFormat("#.##");
            // "#.##" rounds to at most two decimals in the default locale, which may use a comma
            // separator; swapping it for a dot lets parseDouble read it back, so 12.3456 becomes
            // "12,35", then "12.35", then 12.35.
            String str = df.format(distanceKm).replace(",", ".");
            distanceKm = Double.parseDouble(str);
        }
        // A distance that rounds to 0, such as 3 m giving 0.003 km and then "0", leaves the label
        // with its layout text.
        if (distanceKm != 0) {
            distanceText.setText(AppUtils.appContext.getResources().getString(R.string.indicazioni) + " " + distanceKm + " km");
        }
        distanceText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The route link always uses the branch coordinates, whether or not a distance was
                // shown.
                Uri parse = Uri.parse("http://maps.google.com/maps?daddr=" + branch.latitude
                        + "," + branch.longitude);
                startActivity(new Intent(Intent.ACTION_VIEW, parse));
            }
        });
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Whichever teardown callback runs first removes the updates and nulls the manager, so the
        // later ones skip; updates are requested only in onCreateView, so they resume only when
        // the view is created again.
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

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Null fixes are ignored so the previous fix is kept.
        if (location == null) {
            return;
        }
        lastLocation = location;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onProviderDisabled(String s) {
    }
}
