/*
 * Handles the SOAP reply that maps a parcel id to its shipment. It walks the envelope, body,
 * response and return nodes. When the return holds a non-zero year and a non-empty shipment id, it
 * hands both to the fragment's track-by-id lookup with the current language. Any other shape hides
 * the spinner and shows a data-error toast, and a parse or read exception shows a connection toast
 * instead.
 */
package app.tracking;

import android.view.View;

import app.toast.ToastUtils;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.dialog.DialogUtils;
import app.net.UpdateCheckCallback;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

public final class IdLookupCallback implements UpdateCheckCallback {
    public final ArchiveFragment fragment;

    public IdLookupCallback(ArchiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVersionJsonReceived(String responseJson) {
        // Cleared first so a failed lookup leaves no earlier shipment in the global waybill.
        AppGlobals.waybill = null;
        // Stays empty throughout, so each toast gets an empty string as its second argument.
        String api_error = "";
        try {
            final XmlNode envelope =
                XmlParser.parse(responseJson).getChild("soap:Envelope");
            if (envelope != null) {
                final XmlNode body = envelope.getChild("soap:Body");
                if (body != null) {
                    final XmlNode response = body.getChild("ns2:getidspedizionebyidcolloResponse");
                    if (response != null) {
                        final XmlNode respReturn =
                            response.getChild("return");
                        if (respReturn != null) {
                            final int year = respReturn.getInt("SPEDIZIONE_ANNO");
                            final String shipmentId = respReturn.getString("SPEDIZIONE_ID");
                            // For example, year 2023 with id "123" calls trackByBrtId("123",
                            // "2023", lang) and returns without hiding the spinner or showing a
                            // toast; year 0 or an empty id falls through to the error.
                            if (year != 0 && !shipmentId.equals("")) {
                                fragment.trackByBrtId(shipmentId, "" + year, AppUtils.getLanguageCode());
                                return;
                            }
                            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        } else
                            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    } else
                        ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                } else
                    ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            } else
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            // Reached on every path that did not return, including a return node whose year or id
            // is missing.
            ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.datierror));
        } catch (final JsonException | IllegalStateException | NullPointerException e) {
            ToastUtils.show(fragment.getActivity(), api_error, AppUtils.appContext.getResources().getString(R.string.connection));
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoUpdateNeeded() {
        ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        DialogUtils.showError(AppUtils.appContext, R.string.connection, fragment.getActivity(), "");
    }
}
