/*
 * Each branch casts the stored fragment to the type its tag requires. Tag 0 builds a map URL from
 * the in-flight PUDO destination and the pending change's selected PUDO. Tag 1 mirrors
 * TabClickHandler's logistics branch, with text1 highlighted and pageHtml entry 0. The search
 * branch reads brtCodeInput and senderColloInput and appends an entry to the saved archive string.
 * It then calls a ShipmentFragment query, opens parcelSearchUrl in a browser, or sends a SOAP
 * request through ApiClient whose callback continues the flow. Finally the archive layout's
 * background shows whether any archive text exists.
 */
package app.tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.brt.PreferenceStore;
import app.dialog.DialogUtils;
import app.model.GeoAddress;
import app.model.Destination;

import java.util.Calendar;

/**
 * Click listener for a simple one-shot action inside the tracking screens:
 * - tag 0: open Google Maps directions to the destination address
 * - tag 1: load the "servizi italia" page and highlight its tab
 * - any other tag: run the shipment search for the selected search mode
 */
public final class TrackingClickHandler implements View.OnClickListener {

    /**
     * Selects the branch: 0 and 1 are fixed, and any other value runs the search.
     */
    public final int tag;
    /**
     * Held as the base Fragment type and cast in each branch.
     */
    public final androidx.fragment.app.Fragment fragment;

    public TrackingClickHandler(final int tag, final androidx.fragment.app.Fragment fragment) {
        this.tag = tag;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                PudoEditFragment editFragment = (PudoEditFragment) fragment;
                // Requires pudo.key to be a Destination whose location is a GeoAddress; otherwise
                // a cast throws.
                GeoAddress destination = (GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location;
                Intent intent;
                // With known coordinates the route starts from the delivery address
                if (destination.latitude != 0.0 && destination.longitude != 0.0) {
                    // saddr is the destination's own address and daddr the selected PUDO's;
                    // pendingChange must be set, or this throws NullPointerException.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(("http://maps.google.com/maps?saddr="
                            + ((GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location).address
                            + "&daddr="
                            + AppGlobals.pendingChange.selectedPudo.address)));
                } else {
                    // When either coordinate is 0.0, only daddr is set.
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(("http://maps.google.com/maps?daddr="
                                    + AppGlobals.pendingChange.selectedPudo.address)));
                }
                editFragment.startActivity(intent);
                return;

            case 1:
                ServicesFragment servicesFragment = (ServicesFragment) fragment;
                AppUtils.setCurrentScreen(servicesFragment.getActivity(), "servizi_italia", "servizi");
                ((BRT_Activity_Main) servicesFragment.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                // Here text1 is the highlighted tab, with white text on red, while text2 and text3
                // return to red on grey; TabClickHandler does the same for text3.
                servicesFragment.text1.setTextColor(servicesFragment.getResources().getColor(R.color.cl_bianco));
                servicesFragment.text2.setTextColor(servicesFragment.getResources().getColor(R.color.cl_rosso));
                servicesFragment.text3.setTextColor(servicesFragment.getResources().getColor(R.color.cl_rosso));
                servicesFragment.text1.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                servicesFragment.text2.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                servicesFragment.text3.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                try {
                    // pageHtml index 0 holds the Italy services page; a missing entry or a null
                    // value loads an empty page instead of crashing.
                    servicesFragment.webView.loadDataWithBaseURL(null, AppGlobals.pages.htmlHeader
                            + AppGlobals.pageHtml.get(0)
                            + AppGlobals.pages.htmlFooter, "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    servicesFragment.webView.loadDataWithBaseURL(null, "",
                            "text/html", "utf-8", null);
                }
                return;

            default: // tracking search
                ShipmentFragment shipmentFragment = (ShipmentFragment) fragment;
                // An empty input does nothing: no spinner, no error and no archive update.
                if (!shipmentFragment.brtCodeInput.getText().toString().isEmpty()) {
                    ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                    // The archive is one string of entries, each ending in ';'. It is read once
                    // here and saved after each append, so a valid search grows it by exactly one
                    // entry.
                    String archive = AppUtils.appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, "");
                    // The modes are tested with separate ifs. A searchMode outside 0 to 3 matches
                    // none of them, so only the spinner and the archive background change.
                    if (shipmentFragment.searchMode == 0) {
                        AppUtils.logSearch("BRTCODE");
                        // Logged before the length check, so rejected codes are logged too.
                        shipmentFragment.logTrackingEvent(
                                "B", shipmentFragment.brtCodeInput.getText().toString());
                        // Only 19 or 14 characters are accepted. For example, a 14-character code
                        // appends formatToday() + "0|" + code + ";" and opens the browser page,
                        // while a 19-character code is queried in the app.
                        if (shipmentFragment.brtCodeInput.length() == 19 || shipmentFragment.brtCodeInput.length() == 14) {
                            archive = archive + ShipmentFragment.formatToday()
                                    + shipmentFragment.searchMode + "|"
                                    + shipmentFragment.brtCodeInput.getText().toString() + ";";
                            AppUtils.appState.save(archive);
                            if (shipmentFragment.brtCodeInput.length() == 19) {
                                shipmentFragment.queryByBrtCode(shipmentFragment.brtCodeInput.getText().toString(),
                                        AppUtils.getLanguageCode());
                            } else {
                                ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                // parcelSearchUrl is a format string that takes the lower-cased
                                // language code, then the code; the spinner is hidden first
                                // because no callback follows this path.
                                shipmentFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(String.format(AppGlobals.parcelSearchUrl,
                                                AppUtils.getLanguageCode().toLowerCase(),
                                                shipmentFragment.brtCodeInput.getText().toString()))));
                            }
                        } else {
                            ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            // Any other length shows err_brt_input and saves nothing.
                            DialogUtils.showError(AppUtils.appContext,
                                    R.string.err_brt_input,
                                    shipmentFragment.getActivity(), "");
                        }
                    }
                    if (shipmentFragment.searchMode == 1) {
                        AppUtils.logSearch("Numero di spedizione");
                        // Inputs shorter than 14 must be exactly 12 characters; 14 or more fall
                        // through to the browser branch below.
                        if (shipmentFragment.brtCodeInput.length() < 14) {
                            if (shipmentFragment.brtCodeInput.length() == 12) {
                                // The entry also stores the current calendar year: formatToday() +
                                // "1|" + code + "|" + year + ";".
                                archive = archive + ShipmentFragment.formatToday()
                                        + shipmentFragment.searchMode + "|"
                                        + shipmentFragment.brtCodeInput.getText().toString() + "|"
                                        + Calendar.getInstance().get(Calendar.YEAR) + ";";
                                AppUtils.appState.save(archive);
                                // The shipment id is queried for the current calendar year only.
                                shipmentFragment.queryByShipmentId(shipmentFragment.brtCodeInput.getText().toString(),
                                        Calendar.getInstance().get(Calendar.YEAR) + "", AppUtils.getLanguageCode());
                                // Unlike mode 0, the event is logged only after the length is
                                // valid and the query has started.
                                shipmentFragment.logTrackingEvent("N", shipmentFragment.brtCodeInput.getText().toString());
                            } else {
                                ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                // Lengths 1 to 11 and 13 land here; the last argument passes the
                                // num_sped label to the error.
                                DialogUtils.showError(AppUtils.appContext,
                                        R.string.err_num_input,
                                        shipmentFragment.getActivity(), AppUtils.appContext.getResources().getString(R.string.num_sped));
                            }
                        } else {
                            ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            // Inputs of 14 characters or more open the parcel page in the browser
                            // but are archived in the mode 1 format with the year.
                            archive = archive + ShipmentFragment.formatToday()
                                    + shipmentFragment.searchMode + "|" +
                                    shipmentFragment.brtCodeInput.getText().toString() + "|"
                                    + Calendar.getInstance().get(Calendar.YEAR) + ";";
                            AppUtils.appState.save(archive);
                            shipmentFragment.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format(AppGlobals.parcelSearchUrl,
                                            AppUtils.getLanguageCode().toLowerCase(),
                                            shipmentFragment.brtCodeInput.getText().toString()))));
                        }
                    }
                    if (shipmentFragment.searchMode == 2) {
                        // In mode 2, senderColloInput is the 7-character client code that is
                        // validated, and brtCodeInput carries the parcel id.
                        if (shipmentFragment.senderColloInput.getText().toString().length() == 7) {
                            AppUtils.logSearch("ID Collo cliente");

                            // The entry stores the parcel id, then the client code: formatToday()
                            // + "2|" + parcel + "|" + client + ";".
                            archive = archive + ShipmentFragment.formatToday()
                                    + shipmentFragment.searchMode + "|" +
                                    shipmentFragment.brtCodeInput.getText().toString() + "|"
                                    + shipmentFragment.senderColloInput.getText().toString() + ";";
                            AppUtils.appState.save(archive);

                            String clientCode = "" + shipmentFragment.senderColloInput.getText().toString();
                            // Both user values go through TextUtils.htmlEncode, so <, >, & and
                            // quotes are escaped inside the XML body.
                            String xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://getidspedizionebyidcollo.wsbeans.iseries/\">\r\n" +
                                    "  <SOAP-ENV:Body>\r\n" +
                                    "    <ns1:getidspedizionebyidcollo>\r\n" +
                                    "      <arg0>\r\n" +
                                    "        <CLIENTE_ID>" + TextUtils.htmlEncode(clientCode) + "</CLIENTE_ID>\r\n" +
                                    "        <COLLO_ID>" + TextUtils.htmlEncode(shipmentFragment.brtCodeInput.getText().toString()) + "</COLLO_ID>\r\n" +
                                    "      </arg0>\r\n" +
                                    "    </ns1:getidspedizionebyidcollo>\r\n" +
                                    "  </SOAP-ENV:Body>\r\n" +
                                    "</SOAP-ENV:Envelope>\r\n";

                            ShipmentIdCallback realCallback = new ShipmentIdCallback(shipmentFragment);
                            Context context = AppUtils.appContext;
                            // Queued asynchronously; ShipmentIdCallback either hides the spinner
                            // with an error or continues with queryByShipmentId.
                            ApiClient.enqueueRequest(realCallback,
                                    context, xmlRequest,
                                    AppGlobals.idSpedizioneByColloUrl);
                        } else {
                            ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            // A client code of any length other than 7 shows err_idcollo_input.
                            DialogUtils.showError(AppUtils.appContext,
                                    R.string.err_idcollo_input,
                                    shipmentFragment.getActivity(), "");
                        }
                    }
                    // Mode 3 swaps the roles: brtCodeInput holds the 7-character client code and
                    // senderColloInput the reference.
                    if (shipmentFragment.searchMode == 3) {
                        // Logged before validation, unlike mode 2.
                        AppUtils.logSearch("Riferimento mittente");
                        if (shipmentFragment.brtCodeInput.getText().toString().length() == 7) {
                            // With an empty reference nothing is sent; the spinner is hidden and
                            // the error shown.
                            if (!shipmentFragment.senderColloInput.getText().toString().isEmpty()) {
                                // The entry ends with a fixed "|0" field. For example, client
                                // 1234567 and reference ABC append formatToday() +
                                // "3|1234567|ABC|0;".
                                archive = archive + ShipmentFragment.formatToday()
                                        + shipmentFragment.searchMode + "|" +
                                        shipmentFragment.brtCodeInput.getText().toString() + "|"
                                        + shipmentFragment.senderColloInput.getText().toString() + "|0;";
                                AppUtils.appState.save(archive);

                                String clientCode = shipmentFragment.brtCodeInput.getText().toString();
                                String refCode = "" + shipmentFragment.senderColloInput.getText().toString();
                                // Fills LINGUA_ISO639_ALPHA2 in the request body.
                                String langCode = AppUtils.getLanguageCode();

                                String xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_vas_trackingbyreference.wsbeans.iseries/\">\r\n" +
                                        "  <SOAP-ENV:Body>\r\n" +
                                        "    <ns1:brt_vas_trackingbyreference>\r\n" +
                                        "      <arg0>\r\n" +
                                        "       <CLIENTE_ID>" + TextUtils.htmlEncode(clientCode) + "</CLIENTE_ID>\r\n" +
                                        "        <SPEDIZIONE_RIFERIMENTO>" + TextUtils.htmlEncode(refCode) + "</SPEDIZIONE_RIFERIMENTO>\r\n" +
                                        "        <LINGUA_ISO639_ALPHA2>" + langCode + "</LINGUA_ISO639_ALPHA2>\r\n" +
                                        "      </arg0>\r\n" +
                                        "    </ns1:brt_vas_trackingbyreference>\r\n" +
                                        "  </SOAP-ENV:Body>\r\n" +
                                        "</SOAP-ENV:Envelope>\r\n";

                                // Passes the client code, then the reference, matching
                                // ReferenceCallback's constructor order.
                                ReferenceCallback realCallback = new ReferenceCallback(shipmentFragment,
                                        clientCode, refCode);
                                Context context = AppUtils.appContext;
                                // Sent to vasTrackingUrl; ReferenceCallback either opens the
                                // detail screen or reports the error.
                                ApiClient.enqueueRequest(realCallback,
                                        context, xmlRequest, AppGlobals.vasTrackingUrl);
                            } else {
                                ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                DialogUtils.showError(AppUtils.appContext,
                                        R.string.err_rif_input,
                                        shipmentFragment.getActivity(), "");
                            }
                        } else {
                            ((BRT_Activity_Main) shipmentFragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            // A client code of any length other than 7 shows err_idcollo_input,
                            // the same message as mode 2.
                            DialogUtils.showError(AppUtils.appContext,
                                    R.string.err_idcollo_input,
                                    shipmentFragment.getActivity(), "");
                        }
                    }
                    // The archive string includes any entry this click appended, so the first
                    // valid search turns the layout opaque white. It stays translucent light grey
                    // only while the string is empty.
                    if (archive.equals("")) {
                        shipmentFragment.archiveLayout.setBackgroundColor(
                                Color.parseColor("#92F8F8F8"));
                    } else {
                        shipmentFragment.archiveLayout.setBackgroundColor(
                                Color.parseColor("#FFFFFF"));
                    }
                }
                return;
        }
    }
}
