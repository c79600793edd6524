/*
 * Walks the reply down soap:Envelope, soap:Body, the response element and return, hiding the
 * spinner and stopping quietly at the first missing node. With a positive event count and a BOLLA
 * node, it builds a Waybill, redraws the fragment and then loads the shipment detail. When the
 * session has expired, the detail load waits for a version check with RetryCallback. An empty
 * count or a missing BOLLA yields a toast instead, and exceptions from parsing or reading fields
 * yield the connection toast.
 */
package app.tracking;

import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import app.net.VersionCheckTask;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import app.toast.ToastUtils;

/**
 * Parses the tracking-by-BRT-code SOAP reply into AppGlobals.waybill; the brtCode argument
 * is not kept.
 */
public final class TrackingResponseHandler implements UpdateCheckCallback {

    /**
     * Receives refreshDetails and supplies shipmentValue and the label for LoadDetailTask.
     */
    public final ShipmentDetailFragment fragment;

    public TrackingResponseHandler(ShipmentDetailFragment fragment, String brtCode) {
        this.fragment = fragment;
    }

    @Override
    public final void onVersionJsonReceived(String json) {
        // A reply that comes after the user left the screen is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        // Cleared first so any early return or failure leaves no waybill from a previous lookup in
        // AppGlobals.
        AppGlobals.waybill = null;

        try {
            XmlNode root = XmlParser.parse(json);

            XmlNode envelope = root.getChild("soap:Envelope");
            if (envelope == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                return;
            }

            XmlNode body = envelope.getChild("soap:Body");
            if (body == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                return;
            }

            XmlNode response = body.getChild("ns2:brt_trackingbybrtcodeResponse");
            if (response == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                return;
            }

            XmlNode returnNode = response.getChild("return");
            if (returnNode == null) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                return;
            }

            int eventCount = returnNode.getInt("CONTATORE_EVENTI");

            // A count of zero or less shows the dati_empty toast and leaves waybill null.
            if (eventCount <= 0) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), "",
                        AppUtils.appContext.getResources().getString(R.string.dati_empty));
            } else {
                XmlNode waybillNode = returnNode.getChild("BOLLA");
                // With events but no BOLLA node the spinner is hidden and the data error shown.
                if (waybillNode == null) {
                    ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    ToastUtils.show(fragment.getActivity(), "",
                            AppUtils.appContext.getResources().getString(R.string.datierror));
                } else {
                    ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    // The Waybill is built from the whole return node, not only BOLLA, and is
                    // stored before refreshDetails runs.
                    AppGlobals.waybill = new Waybill(returnNode);
                    fragment.refreshDetails();

                    // The shipping id sent below comes from shippingData, so without it no detail
                    // load starts.
                    if (AppGlobals.waybill != null && AppGlobals.waybill.shippingData != null) {
                        // An expired session sends tracking only after the version check succeeds
                        // via RetryCallback; a live one sends it at once.
                        if (AppUtils.isSessionExpired()) {
                            new VersionCheckTask(AppUtils.generateRandomId(), new RetryCallback(fragment))
                                    .execute();
                        } else {
                            fragment.new LoadDetailTask(fragment.shipmentValue,
                                    AppGlobals.waybill.shippingData.id + "",
                                    fragment.buildShipmentLabel()).execute();
                        }
                    }
                }
            }
        } catch (JsonException | IllegalStateException | NullPointerException e) {
            // Any of the three caught exceptions, from parsing or from a missing field, ends here
            // with the connection toast and the spinner hidden.
            ToastUtils.show(fragment.getActivity(), "",
                    AppUtils.appContext.getResources().getString(R.string.connection));
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public final void onNoUpdateNeeded() {
        ((BRT_Activity_Main) this.fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
    }
}
