/*
 * Continues a pickup-point tap after the version check that FermopointClickListener starts when
 * the session has expired. A reply starts LoadEventListTask for the waybill's depot and logs
 * option 1 with the fragment's shipmentValue, while onNoUpdateNeeded shows an error dialog on the
 * fragment's activity.
 */
package app.tracking;

import com.gecod.bartolini.activity.R;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.net.UpdateCheckCallback;
import app.dialog.DialogUtils;

public final class FermopointCallback implements UpdateCheckCallback {
    public final FermopointClickListener listener;

    public FermopointCallback(FermopointClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onVersionJsonReceived(String jsonData) {
        // The reply text is never read; receiving it is enough to go on.
        ShipmentDetailFragment fragment = listener.fragment;
        // This requires waybill and its shippingData to be set. The click listener checks
        // both before starting the version check.
        ShipmentDetailFragment.LoadEventListTask loadEventListTask = fragment.new LoadEventListTask(fragment.buildShipmentLabel(), "" + AppGlobals.waybill.shippingData.id);
        loadEventListTask.execute();
        fragment.sendOptionRequest(fragment.shipmentValue, AppUtils.generateRandomId(), "1", false, "");
    }

    @Override
    public final void onNoUpdateNeeded() {
        DialogUtils.showError(AppUtils.appContext, R.string.title_error_mod_gestione, listener.fragment.getActivity(), AppUtils.appContext.getResources().getString(R.string.num_sped));
    }
}
