/*
 * Continues a shipment lookup once a version check reports its result: the response body is
 * ignored, and the fragment's shipment-detail task starts for the stored tracking code, with the
 * global waybill's shipping-data id as text; the no-update case shows an error dialog instead.
 */
package app.tracking;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.dialog.DialogUtils;
import app.net.UpdateCheckCallback;
import com.gecod.bartolini.activity.R;

public final class ArchiveLookupCallback implements UpdateCheckCallback {
    public final String trackingCode;
    public final ArchiveFragment fragment;

    public ArchiveLookupCallback(ArchiveFragment fragment, String trackingCode) {
        this.fragment = fragment;
        this.trackingCode = trackingCode;
    }

    @Override
    public void onVersionJsonReceived(String responseJson) {
        final String depotCode = "" + AppGlobals.waybill.shippingData.id;
        fragment.new BrtCodeTask(trackingCode, depotCode,
                                  fragment.describeShipment()).execute();
    }

    @Override
    public void onNoUpdateNeeded() {
        DialogUtils.showError(AppUtils.appContext, R.string.title_error_mod_gestione, fragment.getActivity(), "");
    }
}
