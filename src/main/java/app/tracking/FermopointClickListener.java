/*
 * Handles a tap on the pickup-point row of ShipmentDetailFragment, using the in-flight options
 * cached in AppGlobals. When the cached pickup-point Destination has items, it logs option 1 and
 * opens BranchMapFragment on them at once. When that list is empty, it loads points for the
 * waybill's depot through LoadEventListTask, going through VersionCheckTask and FermopointCallback
 * first if the session has expired. A null anywhere from inflightOptions down to the item list
 * makes the tap do nothing.
 */
package app.tracking;

import android.os.Bundle;
import android.view.View;

import com.gecod.bartolini.activity.R;

import app.branch.BranchMapFragment;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.Destination;
import app.model.ShipmentInfo;
import app.model.Waybill;
import app.net.VersionCheckTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class FermopointClickListener implements View.OnClickListener {
    public final ShipmentDetailFragment fragment;

    public FermopointClickListener(ShipmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ShipmentInfo shipment = AppGlobals.inflightOptions;
        if (shipment != null && shipment.pudo != null
                && shipment.pudo.key != null
                && ((Destination) shipment.pudo.key).items != null) {

            if (((Destination) shipment.pudo.key).items.isEmpty()) {
                Waybill waybill = AppGlobals.waybill;
                // The depot id comes from shippingData.id, so without a waybill and its shipping
                // data the tap is ignored.
                if (waybill != null && waybill.shippingData != null) {
                    boolean sessionExpired = AppUtils.isSessionExpired();
                    if (!sessionExpired) {
                        ShipmentDetailFragment.LoadEventListTask eventListTask = fragment.new LoadEventListTask(fragment.buildShipmentLabel(), "" + AppGlobals.waybill.shippingData.id);
                        eventListTask.execute();
                        // This branch sends the code from inflightOptions.brtCode, while the other
                        // branches send fragment.shipmentValue.
                        fragment.sendOptionRequest(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "1", false, "");
                    } else {
                        // FermopointCallback keeps this listener and reaches the fragment through
                        // its fragment field.
                        new VersionCheckTask(AppUtils.generateRandomId(), new FermopointCallback(this)).execute();
                    }
                }
            } else {
                fragment.sendOptionRequest(fragment.shipmentValue, AppUtils.generateRandomId(), "1", false, "");
                Fragment mapFragment = new BranchMapFragment();
                Bundle bundle = new Bundle();
                // Stored under "array", the same key LoadEventListTask uses when it opens the map.
                bundle.putSerializable("array", ((Destination) AppGlobals.inflightOptions.pudo.key).items);
                mapFragment.setArguments(bundle);
                FragmentManager fm = fragment.getFragmentManager();
                fm.beginTransaction().replace(R.id.frameContent, mapFragment).addToBackStack(null).commit();
            }
        }
    }
}
