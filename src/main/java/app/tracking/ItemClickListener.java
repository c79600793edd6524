/*
 * Handles a tap on an archive row: it shows the activity's spinner, then picks a lookup from the
 * entry's kind string, with "0" a shipment code, "1" a shipment id, "2" a parcel id and "3" a
 * reference. Some code lengths open the public parcel-search page in an outside viewer instead.
 * Other cases either call a lookup on the fragment or send a SOAP request whose callback carries
 * the lookup on. Paths that open a viewer hide the spinner first, because no callback will do it.
 */
package app.tracking;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.geocod.bartolini.activity.BRT_Activity_Main;


import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.model.ArchiveEntry;

public final class ItemClickListener implements View.OnClickListener {
    public final ArchiveFragment.ArchiveAdapter adapter;
    public final ArchiveEntry item;

    public ItemClickListener(ArchiveFragment.ArchiveAdapter adapter, ArchiveEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((BRT_Activity_Main) adapter.fragment.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
        if (item.kind.equals("0")) {
            // Track by shipment code: log and decide in callback
            adapter.fragment.sendTrackingLog("B", item.code, "", AppUtils.generateRandomId());
            // Exactly 14 characters opens the search page, whose URL is parcelSearchUrl formatted
            // with the lowercase language code and the code; any other length goes to the SOAP
            // tracking service.
            if (item.code.length() == 14) {
                ((BRT_Activity_Main) adapter.fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                adapter.fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                              Uri.parse(String.format(AppGlobals.parcelSearchUrl, AppUtils.getLanguageCode().toLowerCase(), item.code))));
            } else {
                final String code = item.code;
                final String lang = AppUtils.getLanguageCode();
                // htmlEncode escapes characters such as < and & in the language and code so they
                // cannot break the XML; every line ends in CRLF.
                final String body =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                    "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_trackingbybrtcode.wsbeans.iseries/\">\r\n" +
                    "  <SOAP-ENV:Body>\r\n" +
                    "    <ns1:brt_trackingbybrtcode>\r\n" +
                    "      <arg0>\r\n" +
                    "        <LINGUA_ISO639_ALPHA2>" + TextUtils.htmlEncode(String.valueOf(lang)) + "</LINGUA_ISO639_ALPHA2>\r\n" +
                    "        <SPEDIZIONE_BRTCODE>" + TextUtils.htmlEncode(code) + "</SPEDIZIONE_BRTCODE>\r\n" +
                    "      </arg0>\r\n" +
                    "    </ns1:brt_trackingbybrtcode>\r\n" +
                    "  </SOAP-ENV:Body>\r\n" +
                    "</SOAP-ENV:Envelope>\r\n";
                // The callback keeps the code so it can start the detail task once the reply names
                // a shipment.
                final TrackingCallback callback = new TrackingCallback(adapter.fragment, code);
                ApiClient.enqueueRequest(
                    callback,
                    AppUtils.appContext, body, AppGlobals.trackingByCodeWsdlUrl);
            }
        }
        if (item.kind.equals("1")) {
            // Track by shipment id: log and look it up
            adapter.fragment.sendTrackingLog("N", item.code, "", AppUtils.generateRandomId());
            // Unlike kind "0", here exactly 12 characters means a direct lookup by id with extra
            // as the second argument, and any other length opens the search page.
            if(item.code.length() == 12) {
                adapter.fragment.trackByBrtId(item.code, item.extra + "", AppUtils.getLanguageCode());
            } else {
                ((BRT_Activity_Main) adapter.fragment.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                adapter.fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                              Uri.parse(String.format(AppGlobals.parcelSearchUrl, AppUtils.getLanguageCode().toLowerCase(), item.code))));
            }
        }
        if (item.kind.equals("2")) {
            // Resolve the shipment id from the parcel id (item.code is the parcel id)
            final String collo_id = item.code + "";
            final String idclie = item.extra;
            // The client id comes from extra and the parcel id from code, both escaped the same
            // way as in the kind "0" request.
            final String body =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://getidspedizionebyidcollo.wsbeans.iseries/\">\r\n" +
                "  <SOAP-ENV:Body>\r\n" +
                "    <ns1:getidspedizionebyidcollo>\r\n" +
                "      <arg0>\r\n" +
                "        <CLIENTE_ID>" + TextUtils.htmlEncode(String.valueOf(idclie)) + "</CLIENTE_ID>\r\n" +
                "        <COLLO_ID>" + TextUtils.htmlEncode(collo_id) + "</COLLO_ID>\r\n" +
                "      </arg0>\r\n" +
                "    </ns1:getidspedizionebyidcollo>\r\n" +
                "  </SOAP-ENV:Body>\r\n" +
                "</SOAP-ENV:Envelope>\r\n";
            // resolve the shipment id, then continue with the lookup by shipment id
            final IdLookupCallback callback = new IdLookupCallback(adapter.fragment);
            ApiClient.enqueueRequest(
                callback,
                AppUtils.appContext, body, AppGlobals.idSpedizioneByColloUrl);
        }
        if (item.kind.equals("3")) {
            // A null detail does nothing and leaves the spinner visible; either detail value leads
            // to the same reference lookup.
            if (item.detail != null) {
                if (item.detail.equals("0")) {
                    adapter.fragment.trackByReference(item.code, "" + item.extra, AppUtils.getLanguageCode());
                } else {
                    adapter.fragment.trackByReference(item.code, "" + item.extra, AppUtils.getLanguageCode());
                }
            }
        }
    }
}
