/*
 * Parses the response string as XML and walks soap:Envelope, soap:Body, the trackingbyreference
 * response element and its return node. A shipment opens only when CONTATORE_EVENTI is above zero
 * and a BOLLA child exists. On success a Waybill built from the return node goes into
 * AppGlobals.waybill, a fresh PendingChange replaces the old one, and ShipmentDetailFragment
 * replaces frameContent. Every other outcome hides the spinner and reports the data error. A
 * missing node or zero events gives a toast; a caught parse or runtime exception, or the no-update
 * outcome, gives a dialog.
 */
package app.tracking;

import android.os.Bundle;
import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.dialog.DialogUtils;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import app.state.PendingChange;
import app.toast.ToastUtils;

/**
 * Handles the SOAP response of a tracking-by-reference lookup and opens ShipmentDetailFragment
 * when a waybill is found.
 */
public final class ReferenceCallback implements UpdateCheckCallback {

    /**
     * Its activity owns the spinner, and its parent fragment manager receives the detail screen.
     */
    public final ShipmentFragment fragment;
    /**
     * Sender reference typed by the user; it becomes the second half of the "valore" argument.
     */
    public final String reference;
    /**
     * Client code; it becomes the first half of "valore".
     */
    public final String code;

    /**
     * Takes the code before the reference, the reverse of the field order. TrackingClickHandler
     * passes the client code first, then the reference.
     */
    public ReferenceCallback(final ShipmentFragment fragment,
                             final String code,
                             final String reference) {
        this.fragment = fragment;
        this.code = code;
        this.reference = reference;
    }

    @Override
    public final void onVersionJsonReceived(final String jsonString) {
        XmlNode rn;
        // Cleared first, so a failed or rejected response leaves no waybill from an earlier search
        // in the global.
        AppGlobals.waybill = null;
        try {
            // Each level is looked up by its qualified name, so a reply using other namespace
            // prefixes stops at the first missing node.
            XmlNode mainNode = XmlParser.parse(jsonString).getChild("soap:Envelope");
            if (mainNode != null) {
                mainNode = mainNode.getChild("soap:Body");
                if (mainNode != null) {
                    mainNode = mainNode.getChild("ns2:brt_vas_trackingbyreferenceResponse");
                    if (mainNode != null) {
                        rn = mainNode.getChild("return");
                        if (rn != null) {
                            // An event count of zero or less counts as no shipment found, even
                            // when BOLLA is present.
                            int eventiLength = rn.getInt("CONTATORE_EVENTI");
                            if (eventiLength > 0) {
                                // BOLLA must exist, although the Waybill is built from the whole
                                // return node.
                                XmlNode bn = rn.getChild("BOLLA");
                                if (bn != null) {
                                    AppGlobals.waybill = new Waybill(rn);
                                    ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                    AppGlobals.pendingChange = null;
                                    // The pending change is replaced with a PendingChange of
                                    // kind 1 before the detail screen opens.
                                    AppGlobals.pendingChange = new PendingChange(1);
                                    androidx.fragment.app.Fragment detailFragment = new ShipmentDetailFragment();
                                    androidx.fragment.app.FragmentManager fManager = fragment.getParentFragmentManager();
                                    Bundle data = new Bundle();
                                    data.putString("tipologia", "Spedizione mittente");
                                    // For example, client code 1234567 and reference ABC give
                                    // "1234567|ABC".
                                    data.putString("valore", code + "|" + reference);
                                    detailFragment.setArguments(data);
                                    androidx.fragment.app.FragmentTransaction ft = fManager.beginTransaction();
                                    ft.replace(R.id.frameContent, detailFragment);
                                    // The back stack entry lets Back return to the search form.
                                    ft.addToBackStack(null);
                                    ft.commit();
                                } else {
                                    ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                    // A missing BOLLA, and each missing node below, takes the
                                    // toast path and keeps the user on the search form.
                                    ToastUtils.show(fragment.getActivity(), "",
                                            AppUtils.appContext.getResources().getString(R.string.datierror));
                                }
                            } else {
                                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                ToastUtils.show(fragment.getActivity(), "",
                                        AppUtils.appContext.getResources().getString(R.string.datierror));
                            }
                        } else {
                            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            ToastUtils.show(fragment.getActivity(), "",
                                    AppUtils.appContext.getResources().getString(R.string.datierror));
                        }
                    } else {
                        ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(fragment.getActivity(), "",
                                AppUtils.appContext.getResources().getString(R.string.datierror));
                    }
                } else {
                    ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    ToastUtils.show(fragment.getActivity(), "",
                            AppUtils.appContext.getResources().getString(R.string.datierror));
                }

            } else {
                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(fragment.getActivity(), "",
                        AppUtils.appContext.getResources().getString(R.string.datierror));
            }
        } catch (JsonException | IllegalStateException | NullPointerException e) {
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            // A parse error, or a null dereference while reading nodes, lands here and shows a
            // dialog rather than the toast used for an absent node.
            DialogUtils.showError(AppUtils.appContext,
                    R.string.datierror,
                    fragment.getActivity(), "");
        }
    }

    /**
     * The other outcome of the request hides the spinner and shows the same data-error dialog as a
     * parse failure.
     */
    @Override
    public final void onNoUpdateNeeded() {
        ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        DialogUtils.showError(AppUtils.appContext,
                R.string.datierror,
                fragment.getActivity(),
                "");
    }
}
