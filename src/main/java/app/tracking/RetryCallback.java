package app.tracking;

import androidx.fragment.app.FragmentActivity;

import com.gecod.bartolini.activity.R;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.net.UpdateCheckCallback;
import app.dialog.DialogUtils;

/**
 * Continues tracking after the version check: success sends the shipment, otherwise it shows an
 * error dialog.
 */
public final class RetryCallback implements UpdateCheckCallback {

    public final ShipmentDetailFragment fragment;

    public RetryCallback(ShipmentDetailFragment f) {
        this.fragment = f;

    }

    @Override
    public final void onVersionJsonReceived(String json) {
        ShipmentDetailFragment fr = this.fragment;
        // Assumes waybill and its shippingData are still set, as checked by the caller
        // before starting the check.
        fr.new LoadDetailTask(fr.shipmentValue,
                AppGlobals.waybill.shippingData.id + "",
                fr.buildShipmentLabel()).execute();
    }

    @Override
    public final void onNoUpdateNeeded() {
        FragmentActivity frActivity = fragment.getActivity();

        DialogUtils.showError(AppUtils.appContext, R.string.title_error_mod_gestione, frActivity, "");
    }
}
