/*
 * Handles the tracking and privacy taps on ShipmentDetailFragment. Action 0 shows the activity's
 * spinner, then looks the shipment up in a way chosen by the owner's shipmentType. A BRT code or a
 * sender reference goes out as a hand-built SOAP envelope queued through ApiClient, with
 * TrackingResponseHandler or VasResponseHandler taking the reply; any other type goes through the
 * owner's requestEventCount. The BRT-code and other-type paths also report the operation and start
 * a pickup check. Every other action opens the privacy page in a WebPageFragment.
 */
package app.tracking;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.ApiClient;
import app.brt.AppGlobals;
import app.brt.AppUtils;

import java.util.Calendar;

public final class TrackingClickListener implements View.OnClickListener {
    public final int action;
    public final ShipmentDetailFragment owner;

    public TrackingClickListener(ShipmentDetailFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    // Escapes XML special characters so user input cannot alter the SOAP envelope
    private static String escapeXml(String value) {
        // htmlEncode turns characters such as &, < and > into entities, e.g. "A&B" becomes
        // "A&amp;B"; a null value passes through and is concatenated as "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                ((BRT_Activity_Main) owner.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                if (owner.shipmentType.equals("BRTcode")) {
                    String brtCode = owner.shipmentValue;
                    // Envelope for the tracking-by-BRT-code service; TrackingResponseHandler
                    // expects a matching ns2:brt_trackingbybrtcodeResponse in the reply body.
                    String soapRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                            "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_trackingbybrtcode.wsbeans.iseries/\">\r\n" +
                            "  <SOAP-ENV:Body>\r\n" +
                            "    <ns1:brt_trackingbybrtcode>\r\n" +
                            "      <arg0>\r\n" +
                            "        <LINGUA_ISO639_ALPHA2>" + AppUtils.getLanguageCode() + "</LINGUA_ISO639_ALPHA2>\r\n" +
                            "        <SPEDIZIONE_BRTCODE>" + escapeXml(brtCode) + "</SPEDIZIONE_BRTCODE>\r\n" +
                            "      </arg0>\r\n" +
                            "    </ns1:brt_trackingbybrtcode>\r\n" +
                            "  </SOAP-ENV:Body>\r\n" +
                            "</SOAP-ENV:Envelope>\r\n";

                    TrackingResponseHandler callback = new TrackingResponseHandler(owner, brtCode);
                    ApiClient.enqueueRequest(callback, AppUtils.appContext, soapRequest, AppGlobals.trackingByCodeWsdlUrl);
                    // Reports the lookup through sendOperation as type "B", with an empty third
                    // argument and a fresh random id.
                    owner.sendOperation("B", owner.shipmentValue, "", AppUtils.generateRandomId());
                    // The pickup check uses prenotaRitiroUrl + "/B/" + code, the same URL that
                    // ShipmentClickListener gives FilialeInfoTask.
                    owner.new PickupCheckTask(AppGlobals.prenotaRitiroUrl + "/B/" + owner.shipmentValue).execute();
                    return;
                } else if (owner.shipmentType.equals("Spedizione mittente")) {
                    // shipmentValue must hold "sender|reference": "123|ORD7" gives sender "123"
                    // and reference "ORD7", while a value with no '|' makes index 1 throw
                    // ArrayIndexOutOfBoundsException.
                    String mitt = owner.shipmentValue.split("\\|")[0];
                    String riferimento = owner.shipmentValue.split("\\|")[1];
                    String language = AppUtils.getLanguageCode();
                    String soapRequest;

                    soapRequest =
                            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_vas_trackingbyreference.wsbeans.iseries/\">\r\n" +
                                    "  <SOAP-ENV:Body>\r\n" +
                                    "    <ns1:brt_vas_trackingbyreference>\r\n" +
                                    "      <arg0>\r\n" +
                                    "       <CLIENTE_ID>" + escapeXml(mitt) + "</CLIENTE_ID>\r\n" +
                                    "        <SPEDIZIONE_RIFERIMENTO>" + escapeXml(riferimento) + "</SPEDIZIONE_RIFERIMENTO>\r\n" +
                                    "        <LINGUA_ISO639_ALPHA2>" + language + "</LINGUA_ISO639_ALPHA2>\r\n" +
                                    "      </arg0>\r\n" +
                                    "    </ns1:brt_vas_trackingbyreference>\r\n" +
                                    "  </SOAP-ENV:Body>\r\n" +
                                    "</SOAP-ENV:Envelope>\r\n";
                    // This path sends no operation and starts no pickup check.
                    VasResponseHandler callback = new VasResponseHandler(owner, mitt, riferimento);
                    ApiClient.enqueueRequest(callback, AppUtils.appContext, soapRequest, AppGlobals.vasTrackingUrl);
                    return;
                } else {

                    // Any other type, such as "Numero Spedizione", is looked up by number, with
                    // the current calendar year passed as a string.
                    owner.requestEventCount(owner.shipmentValue, "" + Calendar.getInstance().get(Calendar.YEAR), AppUtils.getLanguageCode());
                    owner.sendOperation("N", owner.shipmentValue, "", AppUtils.generateRandomId());
                    owner.new PickupCheckTask(AppGlobals.prenotaRitiroUrl + "/N/" + owner.shipmentValue).execute();
                    return;
                }
            }
        }
        // Reached for every action other than 0.
        FragmentManager frManager = owner.getActivity().getSupportFragmentManager();
        FragmentTransaction frTransaction = frManager.beginTransaction();
        frTransaction.replace(R.id.container, WebPageFragment.newInstance(owner.getActivity().getResources().getString(R.string.url_privacy)));
        frTransaction.addToBackStack(null);
        frTransaction.commit();
    }
}
