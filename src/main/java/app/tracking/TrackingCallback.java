/*
 * Handles the SOAP reply of the tracking-by-code request. It walks the envelope, body, response
 * and return nodes, requires a positive event counter and a BOLLA child, then builds the global
 * Waybill and a fresh PendingChange(1). With a live session it starts the fragment's
 * shipment-detail task at once; with an expired one it runs a VersionCheckTask whose
 * ArchiveLookupCallback starts the same task. Missing nodes show a data-error toast and exceptions
 * show a connection toast, both after hiding the spinner.
 */
package app.tracking;

import android.view.View;

import app.toast.ToastUtils;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.dialog.DialogUtils;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import app.net.VersionCheckTask;
import app.state.PendingChange;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

/**
 * Handles the response of the tracking lookup by shipment code.
 */
public final class TrackingCallback implements UpdateCheckCallback {
    /**
     * Kept so the detail task, or ArchiveLookupCallback on the expired-session path, can use the
     * code that was searched for.
     */
    public final String trackingCode;
    public final ArchiveFragment fragment;

    public TrackingCallback(ArchiveFragment fragment, String trackingCode) {
        this.fragment = fragment;
        this.trackingCode = trackingCode;
    }

    @Override
    public void onVersionJsonReceived(String responseJson) {
        // Cleared first so a failed reply leaves no earlier shipment in the global waybill.
        AppGlobals.waybill = null;
        String api_error = "";
        try {
            final XmlNode envelope =
                XmlParser.parse(responseJson).getChild("soap:Envelope");
            // Each missing level of the reply is handled the same way: the spinner is hidden, a
            // data-error toast is shown, and the method returns.
            if (envelope == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
                return;
            }
            final XmlNode body = envelope.getChild("soap:Body");
            if (body == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
                return;
            }
            final XmlNode tracking = body.getChild("ns2:brt_trackingbybrtcodeResponse");
            if (tracking == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
                return;
            }
            final XmlNode response = tracking.getChild("return");
            if (response == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
                return;
            }
            // An event counter of 0 or less counts as not found; for example, 0 gives the
            // data-error toast.
            if (response.getInt("CONTATORE_EVENTI") <= 0) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
                return;
            }
            // Without BOLLA it counts as "not found" too.
            if (response.getChild("BOLLA") == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
                return;
            }
            // Both follow-up paths read AppGlobals.waybill.shippingData.id from this object, so it
            // is set before either starts.
            AppGlobals.waybill = new Waybill(response);
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            AppGlobals.pendingChange = null;
            AppGlobals.pendingChange = new PendingChange(1);
            // Stops without a message if the waybill has no shipping data; the spinner is already
            // hidden at this point.
            if (AppGlobals.waybill == null
                || AppGlobals.waybill.shippingData == null) return;
            // With a live session the shipment details are fetched directly; otherwise a
            // version check runs first and ArchiveLookupCallback continues the lookup.
            final boolean sessionExpired = AppUtils.isSessionExpired();
            if (!sessionExpired) {
                fragment.new BrtCodeTask(
                    trackingCode, "" + AppGlobals.waybill.shippingData.id,
                    fragment.describeShipment()).execute();
                return;
            }
            // Each version check gets a new random id.
            new VersionCheckTask(AppUtils.generateRandomId(),
                                 new ArchiveLookupCallback(fragment, trackingCode)).execute();
        } catch (final JsonException | IllegalStateException | NullPointerException e) {
            ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.connection));
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoUpdateNeeded() {
        ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        DialogUtils.showError(AppUtils.appContext, R.string.datierror, fragment.getActivity(), "");
    }
}
