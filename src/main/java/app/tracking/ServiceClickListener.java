/*
 * Handles taps on a shipment's service buttons for ShipmentDetailFragment, which owns the shipment
 * value and the option request. The pickup path reads the hold-at-depot choice from
 * AppGlobals.inflightOptions and replaces frameContent through the owner's fragment manager; the
 * VAS path replaces container through the activity's support fragment manager.
 */
package app.tracking;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gecod.bartolini.activity.R;

import app.brt.AppGlobals;
import app.brt.AppUtils;

/**
 * Action 0 books a pickup through PudoEditFragment; any other action opens the VAS page for the
 * customer part of shipmentValue.
 */
public final class ServiceClickListener implements View.OnClickListener {
    public final int action;
    public final ShipmentDetailFragment owner;

    public ServiceClickListener(ShipmentDetailFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Without a chosen depot the tap does nothing; holdAtDepot itself must be non-null
                // for this check.
                if (AppGlobals.inflightOptions.holdAtDepot.depot != null) {
                    // Option "2" marks a pickup and passes the depot's id.
                    owner.sendOptionRequest(owner.shipmentValue, AppUtils.generateRandomId(), "2", false, AppGlobals.inflightOptions.holdAtDepot.depot.branchId);

                    Fragment editFragment = new PudoEditFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("caller", "ritiro");
                    editFragment.setArguments(arguments);

                    FragmentManager manager = owner.getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frameContent, editFragment);
                    // Putting the transaction on the back stack lets Back return to the shipment
                    // detail.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                return;
            }
        }
        FragmentManager frManager = owner.getActivity().getSupportFragmentManager();
        FragmentTransaction frTransaction = frManager.beginTransaction();
        frTransaction.replace(R.id.container, WebPageFragment.newInstance(owner.getActivity().getResources()
                .getString(R.string.url_vas) + owner.shipmentValue.split("\\|")[0]));
        frTransaction.addToBackStack(null);
        frTransaction.commit();
    }
}
