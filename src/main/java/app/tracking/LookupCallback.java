package app.tracking;

import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.dialog.DialogUtils;
import app.net.UpdateCheckCallback;

/**
 * Callback that, on success, starts the detail request for the current waybill;
 * on failure it hides the spinner and shows the data error.
 */
public final class LookupCallback implements UpdateCheckCallback {

    public final ShipmentFragment fragment;
    public final String reference;

    public LookupCallback(final ShipmentFragment fragment, final String reference) {
        this.fragment = fragment;
        this.reference = reference;
    }

    @Override
    public final void onVersionJsonReceived(final String jsonString) {
        // AppGlobals.waybill must already hold a waybill, or this line throws a
        // NullPointerException.
        String depotCode = "" + AppGlobals.waybill.shippingData.id;
        String description = fragment.describeShipment();
        (fragment.new BrtCodeTask(reference, depotCode, description)).execute();
    }

    @Override
    public final void onNoUpdateNeeded() {
        ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        DialogUtils.showError(AppUtils.appContext,
                R.string.datierror,
                fragment.getActivity(),
                "");
    }
}
