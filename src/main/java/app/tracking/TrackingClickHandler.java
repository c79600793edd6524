package app.tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.dialog.DialogUtils;
import app.model.GeoAddress;
import app.model.Destination;
import app.model.PudoLocation;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Click listener for a simple one-shot action inside the tracking screens:
 * - tag 0: open Google Maps directions to the destination address
 * - tag 1: load the "servizi italia" page and highlight its tab
 * - any other tag: run the shipment search for the selected search mode
 */
public final class TrackingClickHandler implements View.OnClickListener {

    public final int tag;
    public final androidx.fragment.app.Fragment fragment;

    public TrackingClickHandler(final int tag, final androidx.fragment.app.Fragment fragment) {
        this.tag = tag;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                PudoEditFragment pe = (PudoEditFragment) fragment;
                GeoAddress s = (GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location;
                Intent i;
                // With known coordinates the route starts from the delivery address
                if (s.latitude != 0.0 && s.longitude != 0.0) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(("http://maps.google.com/maps?saddr="
                            + ((GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location).address
                            + "&daddr="
                            + ((PudoLocation) AppGlobals.pendingChange.selectedPudo).address)));
                } else {
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(("http://maps.google.com/maps?daddr="
                                    + ((PudoLocation) AppGlobals.pendingChange.selectedPudo).address)));
                }
                pe.startActivity(i);
                return;

            case 1:
                ServicesFragment sif = (ServicesFragment) fragment;
                AppUtils.setCurrentScreen(sif.getActivity(), "servizi_italia", "servizi");
                ((BRT_Activity_Main) sif.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                sif.text1.setTextColor(sif.getResources().getColor(R.color.cl_bianco));
                sif.text2.setTextColor(sif.getResources().getColor(R.color.cl_rosso));
                sif.text3.setTextColor(sif.getResources().getColor(R.color.cl_rosso));
                sif.text1.setBackground(sif.getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                sif.text2.setBackground(sif.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                sif.text3.setBackground(sif.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                try {
                    // pageHtml index 0 holds the Italy services page; a missing entry or a null
                    // value loads an empty page instead of crashing.
                    sif.webView.loadDataWithBaseURL(null, AppGlobals.pages.htmlHeader
                            + (String) AppGlobals.pageHtml.get(0)
                            + AppGlobals.pages.htmlFooter, "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    sif.webView.loadDataWithBaseURL(null, "",
                            "text/html", "utf-8", null);
                }
                return;

            default: // tracking search
                ShipmentFragment tf = (ShipmentFragment) fragment;
                if (!tf.brtCodeInput.getText().toString().isEmpty()) {
                    ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                    FirebaseAnalytics analytics = AppGlobals.firebaseAnalytics;
                    String loadCache = AppUtils.appState.preferences.getString("Bartolini_ARCHIVIO_PREF_MANAGER", "");
                    // The searchMode checks are separate ifs rather than else-ifs, so only one
                    // runs because searchMode holds a single value at a time.
                    if (tf.searchMode == 0) {
                        AppUtils.logSearch("BRTCODE");
                        tf.logTrackingEvent(
                                "B", tf.brtCodeInput.getText().toString());
                        // Only 19 or 14 characters are accepted: 19 queries inside the app, 14
                        // opens the web search in a browser instead.
                        if (tf.brtCodeInput.length() == 19 || tf.brtCodeInput.length() == 14) {
                            // Each archive entry is appended as date, mode, "|", code and ";", so
                            // the stored string grows by one record per accepted search.
                            loadCache = loadCache + ShipmentFragment.formatToday()
                                    + tf.searchMode + "|"
                                    + tf.brtCodeInput.getText().toString() + ";";
                            AppUtils.appState.save(loadCache);
                            if (tf.brtCodeInput.length() == 19) {
                                tf.queryByBrtCode(tf.brtCodeInput.getText().toString(),
                                        AppUtils.getLanguageCode());
                            } else {
                                ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                tf.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(String.format(AppGlobals.parcelSearchUrl,
                                                AppUtils.getLanguageCode().toLowerCase(),
                                                tf.brtCodeInput.getText().toString()))));
                            }
                        } else {
                            ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            DialogUtils.showError(AppUtils.appContext,
                                    R.string.err_brt_input,
                                    tf.getActivity(), "");
                        }
                    }
                    if (tf.searchMode == 1) {
                        AppUtils.logSearch("Numero di spedizione");
                        // Codes of 14 or more characters skip the length check and go straight to
                        // the web search.
                        if (tf.brtCodeInput.length() < 14) {
                            if (tf.brtCodeInput.length() == 12) {
                                // The shipment number is paired with the current calendar year,
                                // which is also the year sent to queryByShipmentId.
                                loadCache = loadCache + ShipmentFragment.formatToday()
                                        + tf.searchMode + "|"
                                        + tf.brtCodeInput.getText().toString() + "|"
                                        + Calendar.getInstance().get(Calendar.YEAR) + ";";
                                AppUtils.appState.save(loadCache);
                                tf.queryByShipmentId(tf.brtCodeInput.getText().toString(),
                                        Calendar.getInstance().get(Calendar.YEAR) + "", AppUtils.getLanguageCode());
                                tf.logTrackingEvent("N", tf.brtCodeInput.getText().toString());
                            } else {
                                ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                DialogUtils.showError(AppUtils.appContext,
                                        R.string.err_num_input,
                                        tf.getActivity(), AppUtils.appContext.getResources().getString(R.string.num_sped));
                            }
                        } else {
                            ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            loadCache = loadCache + ShipmentFragment.formatToday()
                                    + tf.searchMode + "|" +
                                    tf.brtCodeInput.getText().toString() + "|"
                                    + Calendar.getInstance().get(Calendar.YEAR) + ";";
                            AppUtils.appState.save(loadCache);
                            tf.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format(AppGlobals.parcelSearchUrl,
                                            AppUtils.getLanguageCode().toLowerCase(),
                                            tf.brtCodeInput.getText().toString()))));
                        }
                    }
                    if (tf.searchMode == 2) {
                        // In this mode the seven-character check applies to the second input,
                        // which is sent as CLIENTE_ID, while the first input is sent as COLLO_ID.
                        if (tf.senderColloInput.getText().toString().length() == 7) {
                            AppUtils.logSearch("ID Collo cliente");

                            loadCache = loadCache + ShipmentFragment.formatToday()
                                    + tf.searchMode + "|" +
                                    tf.brtCodeInput.getText().toString() + "|"
                                    + tf.senderColloInput.getText().toString() + ";";
                            AppUtils.appState.save(loadCache);

                            String clientCode = "" + tf.senderColloInput.getText().toString();
                            // User input is HTML-encoded before it is placed in the SOAP body, so
                            // characters such as < or & cannot break the XML.
                            String xmlRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://getidspedizionebyidcollo.wsbeans.iseries/\">\r\n" +
                                    "  <SOAP-ENV:Body>\r\n" +
                                    "    <ns1:getidspedizionebyidcollo>\r\n" +
                                    "      <arg0>\r\n" +
                                    "        <CLIENTE_ID>" + TextUtils.htmlEncode(clientCode) + "</CLIENTE_ID>\r\n" +
                                    "        <COLLO_ID>" + TextUtils.htmlEncode(tf.brtCodeInput.getText().toString()) + "</COLLO_ID>\r\n" +
                                    "      </arg0>\r\n" +
                                    "    </ns1:getidspedizionebyidcollo>\r\n" +
                                    "  </SOAP-ENV:Body>\r\n" +
                                    "</SOAP-ENV:Envelope>\r\n";

                            // ShipmentIdCallback reads the shipment id and year from the response
                            // and then runs the normal shipment query.
                            ShipmentIdCallback realCallback = new ShipmentIdCallback(tf);
                            Context activity = AppUtils.appContext;
                            new HashMap<>();
                            ApiClient.enqueueRequest(realCallback,
                                    activity, xmlRequest,
                                    AppGlobals.idSpedizioneByColloUrl);
                        } else {
                            ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            DialogUtils.showError(AppUtils.appContext,
                                    R.string.err_idcollo_input,
                                    tf.getActivity(), "");
                        }
                    }
                    if (tf.searchMode == 3) {
                        AppUtils.logSearch("Riferimento mittente");
                        // Here the first input must have seven characters and is sent as
                        // CLIENTE_ID; the second input holds the sender reference.
                        if (tf.brtCodeInput.getText().toString().length() == 7) {
                            // With an empty reference nothing is sent; the spinner is hidden and
                            // the error shown.
                            if (!tf.senderColloInput.getText().toString().isEmpty()) {
                                // Reference entries end with an extra "|0" field, unlike the other
                                // modes.
                                loadCache = loadCache + ShipmentFragment.formatToday()
                                        + tf.searchMode + "|" +
                                        tf.brtCodeInput.getText().toString() + "|"
                                        + tf.senderColloInput.getText().toString() + "|0;";
                                AppUtils.appState.save(loadCache);

                                String clientCode = tf.brtCodeInput.getText().toString();
                                String refCode = "" + tf.senderColloInput.getText().toString();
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

                                ReferenceCallback realCallback = new ReferenceCallback(tf,
                                        clientCode, refCode);
                                Context activity = AppUtils.appContext;
                                new HashMap<>();
                                ApiClient.enqueueRequest(realCallback,
                                        activity, xmlRequest, AppGlobals.vasTrackingUrl);
                            } else {
                                ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                DialogUtils.showError(AppUtils.appContext,
                                        R.string.err_rif_input,
                                        tf.getActivity(), "");
                            }
                        } else {
                            ((BRT_Activity_Main) tf.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            DialogUtils.showError(AppUtils.appContext,
                                    R.string.err_idcollo_input,
                                    tf.getActivity(), "");
                        }
                    }
                    // An empty archive gets the translucent grey background and a non-empty one
                    // gets white; the check runs after any entry added above.
                    if (loadCache.equals("")) {
                        tf.archiveLayout.setBackgroundColor(
                                Color.parseColor("#92F8F8F8"));
                    } else {
                        tf.archiveLayout.setBackgroundColor(
                                Color.parseColor("#FFFFFF"));
                    }
                }
                return;
        }
    }
}
