/*
 * One callback object serves three unrelated roles, and the run-time type of owner decides which
 * role may be used. The roles are bottom navigation for BRT_Activity_Main, the confirm action for
 * a PudoEditFragment, and the error path of a request whose owner is an UpdateCheckCallback. Each
 * method casts owner to the type it needs, so calling a method that does not fit the owner fails
 * with ClassCastException. Navigation and confirm both put a new fragment into frameContent. The
 * error path ends in onNoUpdateNeeded on every route the code takes.
 */
package app.net;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gecod.bartolini.activity.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.tracking.ShipmentFragment;
import app.tracking.PudoEditFragment;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.dialog.ConfirmDialog;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.tracking.BranchFragment;
import app.tracking.CompanyFragment;
import app.tracking.ServicesFragment;

public final class NavigationCallbacks implements BottomNavigationView.OnNavigationItemSelectedListener, ConfirmDialog.ConfirmListener, Response.ErrorListener {

    public final Object owner;

    public NavigationCallbacks(Object owner) {
        super();
        this.owner = owner;
    }

    /** Bottom navigation of the main screen (owner): opens the chosen tab's screen. */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        BRT_Activity_Main activity = (BRT_Activity_Main) owner;
        int id = item.getItemId();
        // Any item id other than the three checked falls through to ShipmentFragment.
        Fragment tab = id == R.id.nav_filiali ? new BranchFragment()
                : id == R.id.nav_servizi ? new ServicesFragment()
                : id == R.id.nav_azienda ? new CompanyFragment() : new ShipmentFragment();
        // No back-stack entry is added, so switching tabs does not build a history for Back.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, tab).commit();
        return true;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        PudoEditFragment fragment = (PudoEditFragment) owner;
        dialog.dismiss();
        ShipmentFragment shipmentFragment = new ShipmentFragment();
        FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frameContent, shipmentFragment);
        // Unlike a tab switch, this replacement goes on the back stack, so Back returns to the
        // PudoEditFragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        UpdateCheckCallback callback = (UpdateCheckCallback) owner;
        // A timeout goes straight to onNoUpdateNeeded. Other errors first parse the response body,
        // and a JsonException or a NullPointerException (for example when there is no network
        // response) is caught and ends the same way.
        if (!(error instanceof TimeoutError)) {
            try {
                XmlNode response = new XmlNode(new String(error.networkResponse.data));
                String[] tokens = response.toString().split("\"");
                String token = response.toString().split("\"")[tokens.length - 2];
                callback.onNoUpdateNeeded();
                return;
            } catch (JsonException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        callback.onNoUpdateNeeded();
    }
}
