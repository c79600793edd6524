package app.net;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.gecod.bartolini.activity.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import tracking.DashboardFragment;
import app.tracking.PudoEditFragment;
import json.JsonException;
import json.XmlNode;
import dialogs.ConfirmDialog;
import requests.NoResponseError;
import requests.RequestError;
import requests.RequestResult;

/**
 * Owner's type depends on which callback fires: PudoEditFragment for onConfirm,
 * UpdateCheckCallback for onResponse.
 */
public final class NavigationCallbacks implements BottomNavigationView.b_2, ConfirmDialog.ConfirmListener, RequestResult.ErrorCallback {

    public final Object owner;

    public NavigationCallbacks(Object owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        PudoEditFragment ledger = (PudoEditFragment) owner;
        int i0 = PudoEditFragment.NO_FLAGS;
        ledger.getClass();
        dialog.dismiss();
        DashboardFragment dashboard = new DashboardFragment();
        FragmentManager manager = ledger.e().l();
        manager.getClass();
        BackStackRecord transaction = new BackStackRecord(manager);
        transaction.e(R.id.frameContent, dashboard);
        transaction.c();
        transaction.g();
    }

    @Override
    public final void onResponse(RequestError raw) {
        UpdateCheckCallback listener = (UpdateCheckCallback) owner;
        if (!(raw instanceof NoResponseError)) {
            try {
                XmlNode response = new XmlNode(new String(raw.response.data));
                String[] tokens = response.toString().split("\"");
                // Takes the second-to-last quote-delimited piece; a body with no quotes yields
                // index -1 and throws ArrayIndexOutOfBoundsException, which is not caught here.
                String token = response.toString().split("\"")[tokens.length - 2];
                listener.onNoUpdateNeeded();
                return;
            } catch (JsonException error) {
                error.printStackTrace();
            } catch (NullPointerException error) {
                error.printStackTrace();
            }
        }
        listener.onNoUpdateNeeded();
    }
}
