/*
 * Handles the reply to the searchMode 2 request that TrackingClickHandler sends. It parses the
 * string as XML and descends through soap:Envelope, soap:Body, the
 * getidspedizionebyidcolloResponse element and return. From return it reads SPEDIZIONE_ANNO and
 * SPEDIZIONE_ID. With both present, it starts a VersionCheckTask whose ShipmentCallback logs the
 * id, then asks the fragment to query by that id and year. A missing node or an empty field hides
 * the spinner and shows a data-error toast.
 */
package app.tracking;

import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.dialog.DialogUtils;
import app.net.UpdateCheckCallback;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import app.net.VersionCheckTask;
import app.toast.ToastUtils;

public final class ShipmentIdCallback implements UpdateCheckCallback {

    public final ShipmentFragment fragment;

    public ShipmentIdCallback(final ShipmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onVersionJsonReceived(final String jsonString) {
        XmlNode rn;
        // Cleared before parsing; this method never assigns a new waybill itself.
        AppGlobals.waybill = null;
        try {
            XmlNode mainNode = XmlParser.parse(jsonString).getChild("soap:Envelope");
            if (mainNode != null) {
                mainNode = mainNode.getChild("soap:Body");
                if (mainNode != null) {
                    mainNode = mainNode.getChild("ns2:getidspedizionebyidcolloResponse");
                    if (mainNode != null) {
                        rn = mainNode.getChild("return");
                        if (rn != null) {
                            int year = rn.getInt("SPEDIZIONE_ANNO");
                            String code = rn.optString("SPEDIZIONE_ID");
                            // A year of 0 or an empty id means no shipment matched. For example,
                            // year 24 with id "123" passes and queries "123" for year "24".
                            if (year == 0 || code.equals("")) {
                                ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                ToastUtils.show(fragment.getActivity(), "",
                                        AppUtils.appContext.getResources().getString(R.string.datierror));
                            } else {
                                UpdateCheckCallback realCallback = new ShipmentCallback(fragment,
                                        code);
                                // Its ShipmentCallback logs the resolved shipment id rather than
                                // the parcel code the user typed.
                                VersionCheckTask authTask = new VersionCheckTask(AppUtils.generateRandomId(),
                                        realCallback);

                                authTask.execute();
                                // The query starts right after execute, without waiting for the
                                // logging task; the year is turned into a string here.
                                fragment.queryByShipmentId(code, "" + year,
                                        AppUtils.getLanguageCode());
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
            // A parse failure here shows a toast, not a dialog as in ReferenceCallback, and the
            // toast appears before the spinner is hidden.
            ToastUtils.show(fragment.getActivity(), "", AppUtils.appContext.getResources().getString(R.string.datierror));
            ((BRT_Activity_Main) fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
        }
    }

    /**
     * The other outcome hides the spinner and shows the data-error dialog.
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
