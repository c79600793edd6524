/*
 * Parses the tracking-by-reference reply for a sender shipment into AppGlobals.waybill, walking
 * the same soap:Envelope, soap:Body, response and return chain as TrackingResponseHandler and
 * hiding the spinner at each exit. It does less than that handler: an empty count or a missing
 * BOLLA node only hides the spinner, and a found waybill only redraws the fragment, with no detail
 * load. The mitt and riferimento arguments are not kept.
 */
package app.tracking;

import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import app.toast.ToastUtils;

public final class VasResponseHandler implements UpdateCheckCallback {
    public final ShipmentDetailFragment fragment;
    public VasResponseHandler(ShipmentDetailFragment fragment, String mitt, String riferimento) {
        this.fragment = fragment;
    }

    @Override
    public final void onVersionJsonReceived(String json) {
        // Cleared first so a failed or empty lookup leaves no earlier waybill behind.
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

            XmlNode response = body.getChild("ns2:brt_vas_trackingbyreferenceResponse");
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

            // A count of zero or less hides the spinner with no toast and leaves waybill null.
            if (eventCount <= 0) {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            } else {
                XmlNode waybillNode = returnNode.getChild("BOLLA");

                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);

                if (waybillNode != null) {
                    // As in the BRT-code handler, the Waybill reads the whole return node.
                    AppGlobals.waybill = new Waybill(returnNode);
                    fragment.refreshDetails();
                }
            }
        } catch (JsonException | NullPointerException | IllegalStateException e) {
            // Parse failures or missing fields show the connection toast and hide the spinner.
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
