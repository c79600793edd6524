/*
 * Resumes loading a shipment's detail after a version check started by TrackingResponseHandler
 * calls back. A JSON reply starts the fragment's LoadDetailTask with the waybill's shipping id,
 * while the no-update path shows the management error dialog.
 */
package app.tracking;


import com.gecod.bartolini.activity.R;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.net.UpdateCheckCallback;
import app.dialog.DialogUtils;

public final class RetryCallback implements UpdateCheckCallback {

    /**
     * Supplies shipmentValue and the label for the detail request.
     */
    public final ShipmentDetailFragment fragment;

    public RetryCallback(ShipmentDetailFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public final void onVersionJsonReceived(String json) {
        // Assumes waybill and its shippingData are still set, as checked by the caller
        // before starting the check.
        fragment.new LoadDetailTask(fragment.shipmentValue,
                AppGlobals.waybill.shippingData.id + "",
                fragment.buildShipmentLabel()).execute();
    }

    @Override
    public final void onNoUpdateNeeded() {
        DialogUtils.showError(AppUtils.appContext, R.string.title_error_mod_gestione, fragment.getActivity(), "");
    }
}
