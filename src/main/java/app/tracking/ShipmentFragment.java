/*
 * Looks up a shipment by one of three kinds of identifier chosen in a spinner, and also runs a
 * lookup handed over through AppGlobals.trackingTypeKey and AppGlobals.trackingCodeInput when the
 * view is created. A BRT-code lookup posts a SOAP request and stores the parsed Waybill in
 * AppGlobals. It then chains BrtCodeTask for consignee details and CheckPickupTask for a pending
 * pickup before ShipmentDetailFragment opens. A shipment-number lookup skips the detail step, may
 * retry once with the previous year, and then runs CheckPickupTask. Steps pass results only
 * through AppGlobals fields (waybill, pendingChange, inflightOptions, booking), so each step
 * relies on the one before it having set them. A handed-over search is also appended to the
 * history string in PreferenceStore, and a handed-over BRT-code search sends a usage log.
 */
package app.tracking;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.brt.PreferenceStore;
import app.dialog.InfoDialogFragment;
import app.model.BookingResponse;
import app.model.ShipmentInfo;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import app.net.VersionCheckTask;
import app.state.PendingChange;
import app.toast.ToastUtils;
import app.dialog.DialogUtils;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import java.util.Calendar;

public final class ShipmentFragment extends androidx.fragment.app.Fragment {
    public View view;
    public Spinner spinner;
    /**
     * The main input in every spinner mode: BRT code, shipment number, or the customer parcel in
     * mode 2.
     */
    public EditText brtCodeInput;
    /**
     * Shown only in mode 2, where it is limited to 7 characters; modes 0 and 1 hide it.
     */
    public EditText senderColloInput;
    /**
     * The spinner listener hides this field in every mode it handles.
     */
    public EditText senderColloAlphaInput;
    public TextView helpLink;
    /**
     * Its background shows whether any search history is stored, and a tap opens that history.
     */
    public RelativeLayout archiveLayout;
    public ImageView infoIcon;
    /**
     * Mirrors the spinner position: 0 BRT code, 1 shipment number, 2 customer parcel. The info
     * icon and the input configuration branch on it.
     */
    public int searchMode = 0;

    /**
     * Builds the date prefix of a history entry as day.month.year followed by "|", with day and
     * month padded to two digits.
     */
    public static String formatToday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int monthNum = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Values below 10 get a "0" put in front through DialogUtils.prependString, so day 5 of
        // month 3 gives "05.03." followed by the year; larger values go in as they are.
        Object dayStr = day < 10 ? DialogUtils.prependString("0", day) : day;
        Object monthStr = monthNum < 10 ? DialogUtils.prependString("0", monthNum) : monthNum;
        // The trailing "|" separates the date from the mode field that callers append, as in
        // "05.03.<year>|0|<code>;".
        return dayStr + "." + monthStr + "." + year + "|";
    }

    /**
     * Builds the address text passed to BrtCodeTask from the consignee of AppGlobals.waybill:
     * company (if any), contact name, city, then the street in " ( ... )".
     */
    public final String describeShipment() {
        StringBuilder sb;
        // Returns an empty string when no waybill or consignee is loaded, so callers always get a
        // non-null value.
        if (AppGlobals.waybill == null || AppGlobals.waybill.consignee == null) {
            return "";
        }
        // The company name and a trailing space are added only when the name is not empty, so an
        // empty company adds nothing before the contact name.
        sb = new StringBuilder(!AppGlobals.waybill.consignee.companyName.equals("")
            ? DialogUtils.appendPart(new StringBuilder(""), AppGlobals.waybill.consignee.companyName, " ")
            : "");
        sb.append(AppGlobals.waybill.consignee.contactName);
        sb.append(" ");
        sb.append(AppGlobals.waybill.consignee.city);
        sb.append(" ( ");
        return DialogUtils.appendPart(sb, AppGlobals.waybill.consignee.street, " )");
    }

    /** Escapes the XML special characters of a value placed into a SOAP body. */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the "&" inside the entities added by the
        // later replacements would be escaped again, so "<" would become "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Starts a BRT-code lookup: posts a SOAP request to AppGlobals.trackingByCodeWsdlUrl and
     * handles the reply in the callback below. The callback either stops with an error or moves on
     * to the detail request.
     */
    public final void queryByBrtCode(String brtCode, String langCode) {
        // Both values are passed through escapeXml before they are placed in the envelope, so user
        // input cannot break the XML structure.
        String soapXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
            "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_trackingbybrtcode.wsbeans.iseries/\">\r\n" +
            "  <SOAP-ENV:Body>\r\n" +
            "    <ns1:brt_trackingbybrtcode>\r\n" +
            "      <arg0>\r\n" +
            "        <LINGUA_ISO639_ALPHA2>" + escapeXml(langCode) + "</LINGUA_ISO639_ALPHA2>\r\n" +
            "        <SPEDIZIONE_BRTCODE>" + escapeXml(brtCode) + "</SPEDIZIONE_BRTCODE>\r\n" +
            "      </arg0>\r\n" +
            "    </ns1:brt_trackingbybrtcode>\r\n" +
            "  </SOAP-ENV:Body>\r\n" +
            "</SOAP-ENV:Envelope>\r\n";
        // ApiClient reports the reply body through onVersionJsonReceived. onNoUpdateNeeded is
        // handled as a failed request: it hides the spinner and shows the generic data error
        // dialog.
        UpdateCheckCallback callback = new UpdateCheckCallback() {
            @Override
            public final void onNoUpdateNeeded() {
                ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                androidx.fragment.app.FragmentActivity activity = ShipmentFragment.this.getActivity();
                DialogUtils.showError(AppUtils.appContext, com.gecod.bartolini.activity.R.string.datierror, activity, "");
            }

            @Override
            public final void onVersionJsonReceived(String responseBody) {
                // Clearing the previous waybill first means every early return below leaves
                // AppGlobals.waybill null instead of holding the result of an earlier search.
                AppGlobals.waybill = null;
                try {
                    // The reply is walked level by level: soap:Envelope, soap:Body, the method
                    // response, then return. A missing level hides the spinner, shows the data
                    // error toast and stops.
                    XmlNode root = XmlParser.parse(responseBody);
                    XmlNode envelope = root.getChild("soap:Envelope");
                    if (envelope == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    XmlNode body = envelope.getChild("soap:Body");
                    if (body == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    XmlNode methodResp = body.getChild("ns2:brt_trackingbybrtcodeResponse");
                    if (methodResp == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    XmlNode ret = methodResp.getChild("return");
                    if (ret == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    // An event count of zero or less is treated as "shipment not found".
                    int eventCount = ret.getInt("CONTATORE_EVENTI");
                    if (eventCount <= 0) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    // BOLLA is only checked for presence; the Waybill is built from the whole
                    // return node.
                    XmlNode bolla = ret.getChild("BOLLA");
                    if (bolla == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    // A successful parse replaces the global waybill and resets pendingChange to a
                    // new PendingChange(1) for the screens that follow.
                    AppGlobals.waybill = new Waybill(ret);
                    AppGlobals.pendingChange = null;
                    AppGlobals.pendingChange = new PendingChange(1);
                    if (AppGlobals.waybill == null) {
                        return;
                    }
                    // Without shippingData there is no id to send to the detail request, so the
                    // chain stops here.
                    if (AppGlobals.waybill.shippingData == null) {
                        return;
                    }
                    // If the session has expired, a new session id is fetched first and
                    // LookupCallback continues from there. If it is still valid, the detail
                    // request starts directly.
                    if (AppUtils.isSessionExpired()) {
                        new VersionCheckTask(AppUtils.generateRandomId(),
                            new LookupCallback(ShipmentFragment.this, brtCode)).execute();
                    } else {
                        // The shipping data id becomes the depotCode argument and describeShipment
                        // supplies the address; BrtCodeTask shows the spinner and, on success,
                        // continues with CheckPickupTask.
                        new BrtCodeTask(brtCode, AppGlobals.waybill.shippingData.id + "",
                            ShipmentFragment.this.describeShipment()).execute();
                    }
                } catch (JsonException | NullPointerException | IllegalStateException e) {
                    ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    androidx.fragment.app.FragmentActivity activity = ShipmentFragment.this.getActivity();
                    DialogUtils.showError(AppUtils.appContext, com.gecod.bartolini.activity.R.string.datierror, activity, "");
                }
            }
        };
        Context context = AppUtils.appContext;
        // The request goes out asynchronously, so this method returns before any callback runs.
        ApiClient.enqueueRequest(callback, context, soapXml, AppGlobals.trackingByCodeWsdlUrl);
    }

    /**
     * Starts a shipment-number lookup. The year argument is not sent in the request; it only
     * decides whether the empty-result branch retries with the previous year.
     */
    public final void queryByShipmentId(String shipmentId, String year, String langCode) {
        // Only the language and the escaped shipment id go into this envelope.
        String soapXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
            "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_trackingbybrtshipmentid.wsbeans.iseries/\">\r\n" +
            "  <SOAP-ENV:Body>\r\n" +
            "    <ns1:brt_trackingbybrtshipmentid>\r\n" +
            "      <arg0>\r\n" +
            "        <LINGUA_ISO639_ALPHA2>" + escapeXml(langCode) + "</LINGUA_ISO639_ALPHA2> \r\n" +
            "        <SPEDIZIONE_BRT_ID>" + escapeXml(shipmentId) + "</SPEDIZIONE_BRT_ID>\r\n" +
            "      </arg0>\r\n" +
            "    </ns1:brt_trackingbybrtshipmentid>\r\n" +
            "  </SOAP-ENV:Body>\r\n" +
            "</SOAP-ENV:Envelope>\r\n";
        UpdateCheckCallback callback = new UpdateCheckCallback() {
            @Override
            public final void onNoUpdateNeeded() {
                ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                androidx.fragment.app.FragmentActivity activity = ShipmentFragment.this.getActivity();
                DialogUtils.showError(AppUtils.appContext, com.gecod.bartolini.activity.R.string.datierror, activity, "");
            }

            @Override
            public final void onVersionJsonReceived(String responseBody) {
                // The previous waybill is cleared before parsing, so any early return below leaves
                // AppGlobals.waybill null.
                AppGlobals.waybill = null;
                try {
                    XmlNode root = XmlParser.parse(responseBody);
                    XmlNode envelope = root.getChild("soap:Envelope");
                    if (envelope == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    XmlNode body = envelope.getChild("soap:Body");
                    if (body == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    XmlNode methodResp = body.getChild("ns2:brt_trackingbybrtshipmentidResponse");
                    if (methodResp == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    XmlNode ret = methodResp.getChild("return");
                    if (ret == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    // Example: with current year Y, a first call passes Y and finds no events. Y
                    // differs from Y-1, so the call repeats with Y-1. If that call also finds
                    // nothing, year equals Y-1 and the error toast ends the chain, so there is at
                    // most one retry.
                    if (ret.getInt("CONTATORE_EVENTI") <= 0) {
                        if (year.equals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1))) {
                            ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                            ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                                AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                            return;
                        }
                        // Nothing found for this year: retry with the previous year
                        new VersionCheckTask(AppUtils.generateRandomId(),
                            new SearchCallback(ShipmentFragment.this)).execute();
                        // The retry queries the same number, also when the search came from
                        // another screen and the input field is empty.
                        ShipmentFragment.this.queryByShipmentId(
                            shipmentId,
                            "" + (Calendar.getInstance().get(Calendar.YEAR) - 1),
                            AppUtils.getLanguageCode());
                        return;
                    }
                    // As in the BRT-code path, BOLLA must be present, but the Waybill is built
                    // from the whole return node.
                    XmlNode bolla = ret.getChild("BOLLA");
                    if (bolla == null) {
                        ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                        ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                            AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.datierror));
                        return;
                    }
                    // The waybill and a fresh PendingChange(1) are stored before the pickup check,
                    // because the detail screen opened by CheckPickupTask reads them from
                    // AppGlobals.
                    AppGlobals.waybill = new Waybill(ret);
                    AppGlobals.pendingChange = null;
                    AppGlobals.pendingChange = new PendingChange(1);
                    // Unlike the BRT-code path, no consignee detail request runs here. The pickup
                    // key uses "/N/" plus the shipment id, and "Numero Spedizione" becomes the
                    // tracking type passed to the detail screen.
                    new CheckPickupTask("Numero Spedizione", shipmentId,
                        AppGlobals.prenotaRitiroUrl + "/N/" + shipmentId).execute();
                } catch (JsonException | NullPointerException | IllegalStateException e) {
                    ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    androidx.fragment.app.FragmentActivity activity = ShipmentFragment.this.getActivity();
                    DialogUtils.showError(AppUtils.appContext, com.gecod.bartolini.activity.R.string.datierror, activity, "");
                }
            }
        };
        Context context = AppUtils.appContext;
        // Sent to a different endpoint than queryByBrtCode, AppGlobals.trackingByShipmentUrl.
        ApiClient.enqueueRequest(callback, context, soapXml, AppGlobals.trackingByShipmentUrl);
    }

    /**
     * Builds the search screen, wires its listeners and, if another screen handed over a search
     * through AppGlobals, runs that search right away.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with AppUtils.inflater rather than the inflater parameter.
        view = AppUtils.inflater.inflate(
            com.gecod.bartolini.activity.R.layout.layout_fragment_spedizioni, container, false);

        // Marks the activity's navigation view with this screen's settings: black background,
        // first menu item checked, view visible.
        AppUtils.setCurrentScreen(getActivity(), "Spedizioni", "Fragment_Spedizioni");
        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(
            getResources().getColor(com.gecod.bartolini.activity.R.color.cl_nero));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(0).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);

        spinner = view.findViewById(com.gecod.bartolini.activity.R.id.spinner2);
        brtCodeInput = view.findViewById(com.gecod.bartolini.activity.R.id.editText);
        senderColloInput = view.findViewById(com.gecod.bartolini.activity.R.id.collo_mittente);
        senderColloAlphaInput = view.findViewById(
            com.gecod.bartolini.activity.R.id.collo_mittente_alfabetico);
        helpLink = view.findViewById(com.gecod.bartolini.activity.R.id.textView3);
        archiveLayout = view.findViewById(com.gecod.bartolini.activity.R.id.rl_archivio);
        infoIcon = view.findViewById(com.gecod.bartolini.activity.R.id.imageView);

        // The spinner entries come from the element_spedizioni array; their order must match the
        // searchMode values 0, 1 and 2 used below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
            AppUtils.appContext,
            com.gecod.bartolini.activity.R.array.element_spedizioni,
            com.gecod.bartolini.activity.R.layout.spinner_item);
        adapter.setDropDownViewResource(com.gecod.bartolini.activity.R.layout.spinner_item);

        PreferenceStore store = AppUtils.appState;
        // The archive string is read once here; it is both the source of the background choice and
        // the prefix of any history entry built further down.
        String archiveData = store.preferences.getString(PreferenceStore.ARCHIVE_KEY, "");
        if (archiveData.equals("")) {
            // An empty history gives the archive row a different background from the plain white
            // one used when entries exist.
            archiveLayout.setBackgroundColor(Color.parseColor("#92F8F8F8"));
        } else {
            archiveLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // The history is read again at click time, because it may have changed since the view was
        // created.
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PreferenceStore store = AppUtils.appState;
                String archiveData = store.preferences.getString(PreferenceStore.ARCHIVE_KEY, "");
                if (archiveData.equals("")) {
                    androidx.fragment.app.FragmentActivity activity = ShipmentFragment.this.getActivity();
                    DialogUtils.showError(AppUtils.appContext,
                        com.gecod.bartolini.activity.R.string.history_empty, activity, "");
                } else {
                    AppUtils.setCurrentScreen(ShipmentFragment.this.getActivity(), "Archivio",
                        "Fragment_Archivio_Spedizioni");
                    // The archive replaces this fragment in frameContent and is added to the back
                    // stack, so Back returns to the search screen.
                    ArchiveFragment archiveFragment = new ArchiveFragment();
                    androidx.fragment.app.FragmentManager fragmentManager = ShipmentFragment.this.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(com.gecod.bartolini.activity.R.id.frameContent, archiveFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Opens an info dialog whose title and text depend on searchMode.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DialogFragment dialog = null;
                // Only modes 0, 1 and 2 set a dialog; each mode picks its own title and help text.
                if (ShipmentFragment.this.searchMode == 0) {
                    String title = AppUtils.appContext.getResources().getString(
                        com.gecod.bartolini.activity.R.string.brtcode);
                    dialog = InfoDialogFragment.newInstance(title,
                        ShipmentFragment.this.getResources().getString(
                            com.gecod.bartolini.activity.R.string.info_brt));
                }
                if (ShipmentFragment.this.searchMode == 1) {
                    String title = AppUtils.appContext.getResources().getString(
                        com.gecod.bartolini.activity.R.string.num_sped);
                    dialog = InfoDialogFragment.newInstance(title,
                        ShipmentFragment.this.getResources().getString(
                            com.gecod.bartolini.activity.R.string.info_numero_spedizione));
                }
                if (ShipmentFragment.this.searchMode == 2) {
                    String title = AppUtils.appContext.getResources().getString(
                        com.gecod.bartolini.activity.R.string.collo_cliente);
                    dialog = InfoDialogFragment.newInstance(title,
                        ShipmentFragment.this.getResources().getString(
                            com.gecod.bartolini.activity.R.string.info_collo));
                }
                // InfoDialogFragment is an android.app.DialogFragment, so it is shown through the
                // activity's framework FragmentManager rather than the androidx one.
                dialog.show(ShipmentFragment.this.getActivity().getFragmentManager(), "info");
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE,
                    com.gecod.bartolini.activity.R.style.genericRoundedDialog);
            }
        });

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an item switches the mode and clears all three inputs, so text typed
                // for one mode is not carried into another mode's length limit or input type.
                ShipmentFragment.this.searchMode = position;
                ShipmentFragment.this.brtCodeInput.setText("");
                ShipmentFragment.this.senderColloInput.setText("");
                ShipmentFragment.this.senderColloAlphaInput.setText("");
                // Modes 0 and 1 accept digits only and use the single main field.
                if (position == 0) {
                    ShipmentFragment.this.brtCodeInput.setHint(AppUtils.appContext.getResources()
                        .getString(com.gecod.bartolini.activity.R.string.int_brt));
                    // The length limits per mode are 19 for BRT codes, 14 for shipment numbers,
                    // and 20 for the customer parcel plus 7 for the sender parcel.
                    ShipmentFragment.limitInputLength(19, ShipmentFragment.this.brtCodeInput);
                    ShipmentFragment.this.brtCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ShipmentFragment.this.senderColloInput.setVisibility(View.GONE);
                    ShipmentFragment.this.senderColloAlphaInput.setVisibility(View.GONE);
                }
                if (position == 1) {
                    ShipmentFragment.this.brtCodeInput.setHint(AppUtils.appContext.getResources()
                        .getString(com.gecod.bartolini.activity.R.string.hint_num_ship));
                    ShipmentFragment.limitInputLength(14, ShipmentFragment.this.brtCodeInput);
                    ShipmentFragment.this.brtCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ShipmentFragment.this.senderColloInput.setVisibility(View.GONE);
                    ShipmentFragment.this.senderColloAlphaInput.setVisibility(View.GONE);
                }
                // Mode 2 accepts free text in two fields, the customer parcel in the main input
                // and the sender parcel beside it.
                if (position == 2) {
                    ShipmentFragment.limitInputLength(20, ShipmentFragment.this.brtCodeInput);
                    ShipmentFragment.limitInputLength(7, ShipmentFragment.this.senderColloInput);
                    ShipmentFragment.this.brtCodeInput.setHint(AppUtils.appContext.getResources()
                        .getString(com.gecod.bartolini.activity.R.string.hint_collo_cli));
                    ShipmentFragment.this.senderColloInput.setHint(AppUtils.appContext.getResources()
                        .getString(com.gecod.bartolini.activity.R.string.hint_collo_mitt));
                    ShipmentFragment.this.brtCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    ShipmentFragment.this.senderColloInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    ShipmentFragment.this.senderColloInput.setVisibility(View.VISIBLE);
                    ShipmentFragment.this.senderColloAlphaInput.setVisibility(View.GONE);
                }
            }

            // Left empty, so the previous mode and input configuration stay in place.
            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The help text opens through TrackingClickHandler with mode value 2.
        helpLink.setOnClickListener(new TrackingClickHandler(2, this));

        // Pressing the keyboard action in the main input starts a search through
        // SearchEditorListener.
        brtCodeInput.setOnEditorActionListener(new SearchEditorListener(this));

        // A handed-over BRT-code search runs only when both the type "B" and a code are present.
        if (AppGlobals.trackingTypeKey != null
                && AppGlobals.trackingTypeKey.equals("B")
                && AppGlobals.trackingCodeInput != null) {
            // Mode 0 history entries take the form date|0|code; and are appended to the stored
            // string, e.g. "05.03.<year>|0|<code>;".
            String historyEntry = "" + archiveData
                    + formatToday() + "0|" + AppGlobals.trackingCodeInput + ";";
            AppUtils.logSearch("BRTCODE");
            // Codes of 19 or more characters are queried. A 14-character code is opened in the
            // browser as a parcel search, and any other length shows an input error. Since 14 is
            // below 19, the two branches cannot overlap.
            if (AppGlobals.trackingCodeInput.length() >= 19) {
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                // save receives the whole history string with the new entry appended.
                AppUtils.appState.save(historyEntry);
                queryByBrtCode(AppGlobals.trackingCodeInput, AppUtils.getLanguageCode());
                logTrackingEvent("B", AppGlobals.trackingCodeInput);
            } else if (AppGlobals.trackingCodeInput.length() == 14) {
                // parcelSearchUrl is formatted with the lower-cased language code followed by the
                // code.
                Intent searchIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(AppGlobals.parcelSearchUrl,
                        AppUtils.getLanguageCode().toLowerCase(),
                        AppGlobals.trackingCodeInput)));
                startActivity(searchIntent);
            } else {
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(getActivity(), "",
                    AppUtils.appContext.getResources().getString(
                        com.gecod.bartolini.activity.R.string.err_brt_input));
            }
            // Both globals are cleared after handling, so the handed-over search is not repeated
            // when this view is created again.
            AppGlobals.trackingCodeInput = null;
            AppGlobals.trackingTypeKey = null;
        } else if (AppGlobals.trackingTypeKey != null
                && AppGlobals.trackingTypeKey.equals("N")
                && AppGlobals.trackingCodeInput != null) {
            AppUtils.logSearch("Numero di spedizione");
            // Lengths below 12 are rejected. Exactly 14 opens the browser parcel search, and every
            // other length of 12 or more is queried as a shipment number for the current year.
            if (AppGlobals.trackingCodeInput.length() >= 12) {
                if (AppGlobals.trackingCodeInput.length() == 14) {
                    Intent searchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(AppGlobals.parcelSearchUrl,
                            AppUtils.getLanguageCode().toLowerCase(),
                            AppGlobals.trackingCodeInput)));
                    startActivity(searchIntent);
                } else {
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                    // Mode 1 entries also record the search year: date|1|number|year;.
                    String historyEntry = "" + archiveData + formatToday() + "1|"
                        + AppGlobals.trackingCodeInput + "|"
                        + Calendar.getInstance().get(Calendar.YEAR) + ";";
                    AppUtils.appState.save(historyEntry);
                    queryByShipmentId(AppGlobals.trackingCodeInput,
                        "" + Calendar.getInstance().get(Calendar.YEAR),
                        AppUtils.getLanguageCode());
                }
            } else {
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(getActivity(), "",
                    AppUtils.appContext.getResources().getString(
                        com.gecod.bartolini.activity.R.string.err_num_input));
            }
            // Cleared for the same reason as in the "B" branch: the handed-over search runs only
            // once.
            AppGlobals.trackingCodeInput = null;
            AppGlobals.trackingTypeKey = null;
        }

        return view;
    }

    /**
     * setFilters replaces the whole filter array, so an earlier length limit on the same field is
     * dropped rather than combined.
     */
    public static void limitInputLength(int max, EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    /**
     * Sends a usage log after a VersionCheckTask completes. If onNoUpdateNeeded is called instead,
     * nothing is logged, and the received JSON itself is ignored.
     */
    public final void logTrackingEvent(String type, String code) {
        new VersionCheckTask(AppUtils.generateRandomId(), new UpdateCheckCallback() {
            @Override
            public final void onNoUpdateNeeded() {
            }

            @Override
            public final void onVersionJsonReceived(String versionJson) {
                // A missing user token is sent as an empty string, and each log gets a newly
                // generated session id.
                String token = AppGlobals.userToken == null ? "" : AppGlobals.userToken;
                String sessionId = AppUtils.generateRandomId();
                ShipmentFragment.this.sendUsageLog(type, code, token, sessionId);
            }
        }).execute();
    }

    /**
     * Builds a query string from the event fields plus platform, device model and app version,
     * then posts it through SendEventTask.
     */
    public final void sendUsageLog(String operation, String code, String token, String sessionId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.appendQueryParameter("OP", operation);
        uriBuilder.appendQueryParameter("CD", code);
        uriBuilder.appendQueryParameter("S", token);
        uriBuilder.appendQueryParameter("sessionId", sessionId);
        uriBuilder.appendQueryParameter("OS", "Android");
        uriBuilder.appendQueryParameter("Device", Build.MODEL);
        uriBuilder.appendQueryParameter("V", AppUtils.getAppVersion());
        // A Uri.Builder with only query parameters renders as "?OP=B&CD=...&..."; SendEventTask
        // then removes the leading "?" so the parameters can be posted as the request body.
        new SendEventTask(uriBuilder.build().toString()).execute();
    }

    /**
     * Fetches the consignee details for a BRT code after the tracking reply, stores them in
     * AppGlobals.inflightOptions, then starts CheckPickupTask.
     */
    public final class BrtCodeTask extends AsyncTask<Void, Void, String> {
        public final String brtCode;
        public final String depotCode;
        public final String address;

        /**
         * The spinner is shown as soon as the task object is built, before execute is called.
         */
        public BrtCodeTask(String brtCode, String depotCode, String address) {
            this.brtCode = brtCode;
            this.depotCode = depotCode;
            this.address = address;
            ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout()
                .setVisibility(View.VISIBLE);
        }

        @Override
        public final String doInBackground(Void... voids) {
            try {
                if (AppUtils.isNetworkAvailable()) {
                    return ApiClient.postInflightOptions(
                        brtCode, AppUtils.getLanguageCode(), depotCode, address);
                }
            } catch (RuntimeException e) {
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared first, so a failed parse leaves no consignee detail from an earlier search;
            // the failure hides the spinner and is reported.
            AppGlobals.inflightOptions = null;
            try {
                // If XmlNode cannot parse the result, JsonException ends the chain with the
                // connection error toast, and no pickup check or detail screen follows.
                XmlNode reply = new XmlNode(result);
                AppGlobals.inflightOptions = new ShipmentInfo(reply);
                String key = AppGlobals.prenotaRitiroUrl + "/B/" + brtCode;
                // The pickup key combines prenotaRitiroUrl, "/B/" and the code, and "BRTcode"
                // becomes the tracking type passed to the detail screen.
                new CheckPickupTask("BRTcode", brtCode, key).execute();
            } catch (JsonException e) {
                e.printStackTrace();
                ((BRT_Activity_Main) ShipmentFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                ToastUtils.show(ShipmentFragment.this.getActivity(), "",
                    AppUtils.appContext.getResources().getString(com.gecod.bartolini.activity.R.string.connection));
            }
        }
    }

    /**
     * Last step of both lookup paths: asks the server whether a pickup is booked for the shipment,
     * then always opens ShipmentDetailFragment, with a flag saying whether a future booking was
     * found.
     */
    public final class CheckPickupTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in onPostExecute and passed to the detail screen as "prenotazione".
         */
        public boolean bookingFound;
        public final String trackingType;
        public final String trackingValue;
        public final String command;
        public final String url;
        public final String apiKey;

        /**
         * The command name is fixed to "checkRitiro", and the URL built by the caller carries the
         * shipment type and value.
         */
        public CheckPickupTask(String type, String value, String url) {
            this.trackingType = type;
            this.trackingValue = value;
            this.command = "checkRitiro";
            this.url = url;
            this.apiKey = "YOUR_API_KEY";
        }

        @Override
        public final String doInBackground(Void... voids) {
            try {
                if (AppUtils.isNetworkAvailable()) {
                    // As in BrtCodeTask, no network or a RuntimeException gives a null result,
                    // which onPostExecute treats as "no booking".
                    return ApiClient.sendCommand(command, url, apiKey);
                }
            } catch (RuntimeException e) {
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reset before checking, so any failed step below leaves the flag false.
            bookingFound = false;

            if (result != null && !result.equals("")) {
                XmlNode reply = null;
                try {
                    // A reply that cannot be parsed is only printed; reply stays null and no
                    // booking is recorded.
                    reply = new XmlNode(result);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                BookingResponse response = null;
                if (reply != null) {
                    response = new BookingResponse(reply);
                }

                // A pickup is only reported when its booking date is still in the future
                if (response != null
                        && response.booking != null
                        && response.booking.bookingDate != null
                        && AppUtils.parseDate(response.booking.bookingDate) != null
                        && Calendar.getInstance().before(
                            AppUtils.parseDate(response.booking.bookingDate))) {
                    // AppGlobals.booking is written only when a future booking is found; otherwise
                    // whatever value it held before is left in place.
                    AppGlobals.booking = response;
                    bookingFound = true;
                }
            }

            ((BRT_Activity_Main) ShipmentFragment.this.getActivity())
                .getSpinnerLayout().setVisibility(View.GONE);
            // Navigation happens whether or not the pickup check succeeded, so a failed check
            // still shows the shipment, just without a booking.
            androidx.fragment.app.Fragment fragment = new ShipmentDetailFragment();
            androidx.fragment.app.FragmentManager fragmentManager = ShipmentFragment.this.getParentFragmentManager();
            Bundle args = new Bundle();
            args.putString("tipologia", trackingType);
            args.putString("valore", trackingValue);
            // The detail screen receives the tracking type, the searched value and the booking
            // flag as its arguments.
            args.putBoolean("prenotazione", bookingFound);
            fragment.setArguments(args);
            androidx.fragment.app.FragmentTransaction transaction =
                fragmentManager.beginTransaction();
            transaction.replace(com.gecod.bartolini.activity.R.id.frameContent, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Posts a usage log query to AppGlobals.logUrl in the background; the reply is not used.
     */
    public final class SendEventTask extends AsyncTask<Void, Void, String> {
        public final String query;

        public SendEventTask(String rawQuery) {
            // replace removes every "?", but Uri.Builder percent-encodes a "?" inside a parameter
            // value, so only the separator in front of the parameters is removed.
            query = rawQuery.replace("?", "");
        }

        @Override
        public final String doInBackground(Void... voids) {
            try {
                if (AppUtils.isNetworkAvailable()) {
                    // Failures are only printed; a missing network or failed post means the log
                    // entry is dropped.
                    return ApiClient.postRequest(query, AppGlobals.logUrl);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
