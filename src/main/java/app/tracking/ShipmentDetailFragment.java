/*
 * Shows the detail screen of one tracked shipment. onCreateView binds the views, attaches the
 * click handlers and calls refreshDetails, which fills everything from the shared
 * AppGlobals.waybill and AppGlobals.inflightOptions. requestEventCount sends a SOAP tracking
 * request, stores the parsed Waybill and refreshes the screen, retrying once with the previous
 * year when no events come back. The inner AsyncTasks are bound to this fragment and fetch
 * in-flight options, pickup points, booking state and branch hours, then show rows or replace the
 * content frame; three of them clear their AppGlobals field before parsing into it. sendOperation
 * and sendOptionRequest post log requests through PostUrlTask.
 */
package app.tracking;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.branch.BranchMapFragment;
import app.branch.PickupBookingFragment;
import app.model.BookingResponse;
import app.model.BranchDetail;
import app.model.Destination;
import app.model.EventRecord;
import app.model.PickupSlots;
import app.model.ShipmentInfo;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import app.dialog.DialogUtils;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import app.toast.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * The public fields are read by the listener classes in this package; for example,
 * FermopointClickListener uses shipmentValue. The view fields stay null until onCreateView has
 * run, so refreshDetails and the inner tasks must not run before that.
 */
public final class ShipmentDetailFragment extends Fragment {
    /**
     * Set from the "tipologia" argument. Only the value "BRTcode" selects the shipment and sender
     * layout in refreshDetails; any other value hides those sections.
     */
    public String shipmentType;
    /**
     * Set from the "valore" argument. The screen shows only the part before the first '|', while
     * sendOptionRequest and FermopointCallback send the whole value.
     */
    public String shipmentValue;
    public RelativeLayout senderLayout;
    public RelativeLayout deliveryLayout;
    public RelativeLayout collapsingLayout;
    public RelativeLayout modLayout;
    public RelativeLayout vasLayout;
    public RelativeLayout pudoLayout;
    public LinearLayout eventContainer;
    public LinearLayout shipmentLayout;
    public LinearLayout fermopointLayout;
    public LinearLayout branchPickupLayout;
    public LinearLayout modifyDateLayout;
    public LinearLayout modifyAddressLayout;
    public RelativeLayout footerLayout;

    public ImageView callIcon;
    public ImageView expandIcon;
    public TextView titleText;
    public TextView brtCodeText;
    public TextView shipmentNumber;
    public TextView packagesText;
    public TextView senderRefText;
    public TextView senderText;
    public TextView recipientText;
    public TextView goodsText;
    public TextView noteText;
    public TextView deliveryTitle;
    public TextView deliverySubtitle;
    public TextView deliveryBranch;
    public TextView detailToggle;
    public TextView optionText;
    public TextView noteLabel;
    public TextView statusText;
    /**
     * True while collapsingLayout is shown and expandIcon is turned by 180 degrees; each tap on
     * detailToggle flips it.
     */
    public boolean detailsExpanded = false;
    public View rootView;
    public View vasView;
    public View dividerView;
    public View noteView;
    public View shipmentDivider;
    public View senderDivider;
    /**
     * Both are reassigned for every date group and every event in refreshDetails, so after a
     * refresh they hold the views inflated last.
     */
    public View eventView;
    public View singleEventView;

    /* Create and show UI */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the shared AppUtils.inflater rather than the inflater argument, and not
        // attached to the container; the fragment framework adds the returned view.
        rootView = AppUtils.inflater.inflate(R.layout.layout_fragment_dettaglio_spedizione, container, false);
        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(getResources().getColor(R.color.cl_bianco));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(0).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);

        // The caller must supply arguments holding "tipologia", "valore" and the boolean
        // "prenotazione"; a missing "prenotazione" reads as false.
        Bundle arguments = getArguments();

        shipmentType = arguments.getString("tipologia");
        shipmentValue = arguments.getString("valore");

        noteView = rootView.findViewById(R.id.view_note);
        noteText = rootView.findViewById(R.id.txt_note);
        noteLabel = rootView.findViewById(R.id.note);
        footerLayout = rootView.findViewById(R.id.rl_footer);
        shipmentLayout = rootView.findViewById(R.id.ln_spedizione);
        shipmentDivider = rootView.findViewById(R.id.dvider_spedizione);
        optionText = rootView.findViewById(R.id.textView51);
        fermopointLayout = rootView.findViewById(R.id.ln_fermopoint);
        collapsingLayout = rootView.findViewById(R.id.rl_collapsng);
        detailToggle = rootView.findViewById(R.id.dettaglio);
        branchPickupLayout = rootView.findViewById(R.id.ln_ritirofiliale);
        modifyDateLayout = rootView.findViewById(R.id.ln_mod_data);
        modifyAddressLayout = rootView.findViewById(R.id.ln_mod_indirizzo);
        statusText = rootView.findViewById(R.id.txt_1);
        dividerView = rootView.findViewById(R.id.view);
        RelativeLayout topLayout = rootView.findViewById(R.id.rl_top);

        //== Mittente See Detail View ==
        senderLayout = rootView.findViewById(R.id.rl_mittente);
        //==Consegna Prevista==
        deliveryLayout = rootView.findViewById(R.id.Ln_Consegnaprevista);
        deliveryTitle = rootView.findViewById(R.id.titolo_cons_prevista);
        deliverySubtitle = rootView.findViewById(R.id.sub_titolo_cons_prevista);
        deliveryBranch = rootView.findViewById(R.id.nome_filiale_cons_prevista);
        expandIcon = rootView.findViewById(R.id.imageView14);
        senderDivider = rootView.findViewById(R.id.divider_mittente);

        //===Spedizioni === Mittente =====Info mittente See Detail=====
        titleText = rootView.findViewById(R.id.textView13);
        brtCodeText = rootView.findViewById(R.id.txt_brtCode);
        shipmentNumber = rootView.findViewById(R.id.txt_n_sped);
        packagesText = rootView.findViewById(R.id.txt_colli);
        senderRefText = rootView.findViewById(R.id.txt_rif_mittente);
        senderText = rootView.findViewById(R.id.txt_mittente);
        recipientText = rootView.findViewById(R.id.txt_destinatario);
        goodsText = rootView.findViewById(R.id.txt_merce);
        callIcon = rootView.findViewById(R.id.imageView12);

        //vas
        vasLayout = rootView.findViewById(R.id.vas);
        TextView vasTitle = rootView.findViewById(R.id.textView52);
        TextView vasDesc = rootView.findViewById(R.id.txt_vas);
        vasView = rootView.findViewById(R.id.view_vas);
        // The special-instructions row starts hidden; refreshDetails shows it only when the
        // in-flight options message asks for it.
        vasLayout.setVisibility(View.GONE);
        vasView.setVisibility(View.GONE);

        // mod
        modLayout = rootView.findViewById(R.id.mod_spedizione);
        TextView modTitleText = rootView.findViewById(R.id.txt_1_mod_spedizione);
        TextView modDescText = rootView.findViewById(R.id.txt_mod_spedizione);
        // Hidden by default and shown again below when "prenotazione" is true, or later by
        // PickupCheckTask for a future booking.
        modLayout.setVisibility(View.GONE);

        //== Event see Detail Shipment
        eventContainer = rootView.findViewById(R.id.ln_dettaglio_spedizione);
        pudoLayout = rootView.findViewById(R.id.rl_pudo);
        // The option panel and the extra details stay hidden until options arrive or the user taps
        // detailToggle.
        pudoLayout.setVisibility(View.GONE);
        collapsingLayout.setVisibility(View.GONE);

        // Each tap flips detailsExpanded and the collapsing panel together, so the arrow direction
        // matches the panel.
        detailToggle.setOnClickListener(v -> {
            if (detailsExpanded) {
                detailsExpanded = false;
                collapsingLayout.setVisibility(View.GONE);
                expandIcon.setRotation(0f);
            } else {
                detailsExpanded = true;
                collapsingLayout.setVisibility(View.VISIBLE);
                expandIcon.setRotation(180f);
            }
        });

        // Hidden before refreshDetails because refreshDetails falls back to the latest event only
        // while this box is still GONE.
        deliveryLayout.setVisibility(View.GONE);
        AppUtils.setCurrentScreen(getActivity(), "", "dettaglio_Spedizione");

        // Fills the screen from whatever waybill is cached now; requestEventCount calls
        // refreshDetails again when a new waybill arrives.
        refreshDetails();

        boolean canReserve = arguments.getBoolean("prenotazione");
        if (canReserve) {
            modLayout.setVisibility(View.VISIBLE);
        } else {
            modLayout.setVisibility(View.GONE);
        }

        //==Consegna prevista See Detail Shipment
        deliveryLayout.setOnClickListener(v -> {
            // Matches shippingData.id, as text, against each cached BranchDetail.branchId and
            // opens the first match in BranchDetailFragment under "filiale". With no branches
            // cached or no match, a toast says the arrival branch was not found. The row is only
            // made visible inside refreshDetails when a waybill exists.
            String branchCode = "" + AppGlobals.waybill.shippingData.id;
            BranchDetail branch = null;
            if (!(AppGlobals.branches == null || AppGlobals.branches.isEmpty())) {
                for (BranchDetail item : AppGlobals.branches) {
                    if (item.branchId.equals(branchCode)) {
                        branch = item;
                        break;
                    }
                }
            }
            if (branch != null) {
                Fragment detailFragment = new BranchDetailFragment();
                FragmentManager fm = getFragmentManager();
                Bundle args = new Bundle();
                args.putSerializable("filiale", branch);
                detailFragment.setArguments(args);
                fm.beginTransaction().replace(R.id.frameContent, detailFragment).addToBackStack(null).commit();
            } else {
                ToastUtils.show(getActivity(), "", "Filiale di arrivo non trovata");
            }
        });
        callIcon.setOnClickListener(new TrackingClickListener(this, 0));
        fermopointLayout.setOnClickListener(new FermopointClickListener(this));
        // ==Nuovo Ritiro Ritiro in filiale
        branchPickupLayout.setOnClickListener(new ServiceClickListener(this, 0));
        // Logs option 3 for the whole shipmentValue, then opens PudoEditFragment with caller
        // "data" on the back stack.
        modifyDateLayout.setOnClickListener(v -> {
            sendOptionRequest(shipmentValue, AppUtils.generateRandomId(), "3", false, "");
            Fragment detailFragment = new PudoEditFragment();
            Bundle args = new Bundle();
            args.putString("caller", "data");
            detailFragment.setArguments(args);
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().replace(R.id.frameContent, detailFragment).addToBackStack(null).commit();
        });
        modifyAddressLayout.setOnClickListener(new ShipmentClickListener(this, 0));
        optionText.setOnClickListener(new TrackingClickListener(this, 1));
        vasLayout.setOnClickListener(new ServiceClickListener(this, 1));
        modLayout.setOnClickListener(new ShipmentClickListener(this, 1));
        return rootView;
    }

    /* Fills the views with the loaded shipment data */
    @SuppressWarnings("ConstantConditions")
    public final void refreshDetails() {
        // Reads only the AppGlobals cache and the two argument fields, and can run again at any
        // time. It needs the views bound by onCreateView and non-null shipmentType and
        // shipmentValue.
        titleText.setText(shipmentType);
        // Only the part before the first '|' is shown, e.g. "AB12|xyz" shows "AB12"; a value
        // without '|' is shown whole.
        brtCodeText.setText(shipmentValue.split("\\|")[0]);

        if (shipmentType.equals("BRTcode")) {
            senderLayout.setVisibility(View.VISIBLE);
            senderDivider.setVisibility(View.VISIBLE);
            //== Spedizioni ===
            if (AppGlobals.waybill == null || AppGlobals.waybill.shippingData == null) {
                // The number row is blanked when the waybill or its shipping data is missing, so
                // no number from an earlier refresh stays visible.
                shipmentNumber.setText("");
            } else {
                shipmentNumber.setText("" + AppGlobals.waybill.shippingData.number);
            }
            // When options are cached, the special-instructions row is hidden first, so that only
            // the message checks below can show it again.
            if (AppGlobals.inflightOptions != null) {
                vasLayout.setVisibility(View.GONE);
                vasView.setVisibility(View.GONE);
                ShipmentInfo brtInfo = AppGlobals.inflightOptions;
                if (brtInfo.inflightOptionsAvailable) {
                    pudoLayout.setVisibility(View.VISIBLE);
                    // pudo, otherAddress, appointment and holdAtDepot are dereferenced directly,
                    // so a ShipmentInfo that reports options available must carry all four; each
                    // one shows or hides its own row.
                    if (AppGlobals.inflightOptions.pudo.available) {
                        fermopointLayout.setVisibility(View.VISIBLE);
                    } else {
                        fermopointLayout.setVisibility(View.GONE);
                    }
                    if (AppGlobals.inflightOptions.otherAddress.available) {
                        modifyAddressLayout.setVisibility(View.VISIBLE);
                    } else {
                        modifyAddressLayout.setVisibility(View.GONE);
                    }
                    if (AppGlobals.inflightOptions.appointment.available) {
                        modifyDateLayout.setVisibility(View.VISIBLE);
                    } else {
                        modifyDateLayout.setVisibility(View.GONE);
                    }
                    if (AppGlobals.inflightOptions.holdAtDepot.available) {
                        branchPickupLayout.setVisibility(View.VISIBLE);
                    } else {
                        branchPickupLayout.setVisibility(View.GONE);
                    }
                    statusText.setText(getResources().getString(R.string.brt_fermopoint));
                } else {
                    // Without in-flight options, the message decides: either the Italian or the
                    // English phrase for special instructions shows the row. The message must be
                    // non-null here.
                    if (brtInfo.message.contains("disposizioni particolari")) {
                        vasLayout.setVisibility(View.VISIBLE);
                        vasView.setVisibility(View.VISIBLE);
                    }
                    if (AppGlobals.inflightOptions.message.contains("special instructions")) {
                        vasLayout.setVisibility(View.VISIBLE);
                        vasView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // For any other type, the shipment and sender sections are hidden and the number row
            // shows the first '|' part of shipmentValue.
            shipmentLayout.setVisibility(View.GONE);
            shipmentDivider.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            shipmentNumber.setText("" + shipmentValue.split("\\|")[0]);
            senderLayout.setVisibility(View.GONE);
        }
        // === Consegna Prevista===
        if (AppGlobals.waybill != null) {
            if (AppGlobals.waybill.shippingData != null) {
                // Title and subtitle are joined with no separator, e.g. "A" and "B" show "AB". The
                // two address lines go into the subtitle on separate lines.
                if (AppGlobals.waybill.shippingData.title != null && !AppGlobals.waybill.shippingData.title.equals("")) {
                    deliveryLayout.setVisibility(View.VISIBLE);
                    String title = AppGlobals.waybill.shippingData.title;
                    if (AppGlobals.waybill.shippingData.subtitle != null && !AppGlobals.waybill.shippingData.subtitle.equals("")) {
                        title += AppGlobals.waybill.shippingData.subtitle;
                        deliveryTitle.setText(title);
                    } else {
                        deliveryTitle.setText(title);
                    }
                    deliverySubtitle.setText(AppGlobals.waybill.shippingData.line1 + "\n" + AppGlobals.waybill.shippingData.line2);
                    deliveryBranch.setText(AppGlobals.waybill.shippingData.branchName);
                } else if (AppGlobals.waybill.shippingData.subtitle != null && !AppGlobals.waybill.shippingData.subtitle.equals("")) {
                    deliveryLayout.setVisibility(View.VISIBLE);
                    deliveryTitle.setText(AppGlobals.waybill.shippingData.subtitle);
                    deliverySubtitle.setText(AppGlobals.waybill.shippingData.line1 + "\n" + AppGlobals.waybill.shippingData.line2);
                    deliveryBranch.setText(AppGlobals.waybill.shippingData.branchName);
                } else {
                    deliveryLayout.setVisibility(View.GONE);
                }
            }
            // Reached whenever the box is still GONE, which includes a null shippingData on the
            // first refresh.
            if (deliveryLayout.getVisibility() == View.GONE) {
                // The list is read at index 0 with no size check, so refreshDetails requires
                // waybill.events to hold at least one entry.
                EventRecord latestEvent = AppGlobals.waybill.events.get(0);
                if (latestEvent != null) {
                    // The footer is hidden and the box is reused for the latest event: date, time
                    // and the description cut before its first '(', e.g. "In transit (hub)" gives
                    // "In transit ".
                    footerLayout.setVisibility(View.GONE);
                    deliveryLayout.setVisibility(View.VISIBLE);
                    String date = latestEvent.date;
                    String time = latestEvent.time;
                    String desc = latestEvent.description;
                    String fullTime = "<b>DATA : </b>" + date + "<br><b>ORA : </b> " + time + "<br>" + desc.split("\\(")[0];
                    deliverySubtitle.setText(Html.fromHtml(fullTime));
                    deliveryTitle.setText(latestEvent.title);
                    deliveryBranch.setText(desc.split("\\(")[0]);
                }
            }

            // === Note ===
            if (!AppGlobals.waybill.notes.isEmpty()) {
                noteText.setText(AppGlobals.waybill.notes.get(0).text);
            } else {
                noteText.setVisibility(View.GONE);
                noteView.setVisibility(View.GONE);
                noteLabel.setVisibility(View.GONE);
            }

            // Html.fromHtml renders the superscript 3 of the volume unit; goods must be non-null.
            packagesText.setText(Html.fromHtml(AppGlobals.waybill.goods.packageCount + " Peso(KG) : " + AppGlobals.waybill.goods.weight + "  Volume m<sup><small>3</small></sup> : " + AppGlobals.waybill.goods.volume));
            goodsText.setText(AppGlobals.waybill.goods.description);
        }

        String referenceText = "";
        if (AppGlobals.waybill != null && AppGlobals.waybill.references != null) {
            referenceText = AppGlobals.waybill.references.referenceType
                 + " " + AppGlobals.waybill.references.referenceNumber + " "
                 + AppGlobals.waybill.references.referenceNote;
        }
        // Once references exist, the joined text holds at least its two separating spaces, so the
        // empty branch is taken only when the waybill or its references are missing.
        if (!referenceText.isEmpty()) { senderRefText.setText(referenceText); }
        else { senderRefText.setText(""); }

        // Checked against references, like the lines above; an empty sender label falls back to
        // "name, city".
        if(AppGlobals.waybill != null && AppGlobals.waybill.references != null) { if (AppGlobals.waybill.sender.label.equals("")) { senderText.setText("" + AppGlobals.waybill.sender.name + ", "
                             + AppGlobals.waybill.sender.city); }
            else{senderText.setText("" + AppGlobals.waybill.sender.label); }
        }

        // Builds the recipient from the company name, or else the contact name, then the title,
        // then the number when positive, then street and city inside " ( " and " )". Each part
        // goes through DialogUtils.appendPart with its separator. The text stays empty without a
        // waybill or consignee.
        recipientText.setText("");
        String recipientLabel = "";
        if (AppGlobals.waybill != null && AppGlobals.waybill.consignee != null) {
            String line;
            if (!AppGlobals.waybill.consignee.companyName.equals("")) {
                line = DialogUtils.appendPart(new StringBuilder(""), AppGlobals.waybill.consignee.companyName, "\n");
            } else if (AppGlobals.waybill.consignee.contactName.equals("")) {
                line = "";
            } else {
                line = DialogUtils.appendPart(new StringBuilder(""), AppGlobals.waybill.consignee.contactName, "\n");
            }
            if (!AppGlobals.waybill.consignee.title.equals("")) {
                line = DialogUtils.appendPart(new StringBuilder(line), AppGlobals.waybill.consignee.title, " ");
            }
            StringBuilder lineBuilder = new StringBuilder(line);
            // the house number is only shown when present
            if (AppGlobals.waybill.consignee.number > 0) {
                lineBuilder.append(AppGlobals.waybill.consignee.number);
                lineBuilder.append(" ");
            }
            recipientLabel = DialogUtils.appendPart(lineBuilder.append(AppGlobals.waybill.consignee.street).append(" ( "), AppGlobals.waybill.consignee.city, " )\n");
        }
        recipientText.setText(recipientLabel);
        // Groups events by day. The map key is the Calendar from AppUtils.parseDateDotted, and
        // Calendar.equals also compares the exact instant, so two events share a group only when
        // their dates parse to equal instants.
        HashMap<Calendar, ArrayList<EventRecord>> eventMap = new HashMap<>();

        // Like the blocks above, a null waybill leaves no events to show.
        for (EventRecord event : AppGlobals.waybill != null ? AppGlobals.waybill.events : new ArrayList<EventRecord>()) {
            Calendar eventDate = AppUtils.parseDateDotted(event.date);
            ArrayList<EventRecord> eventList = eventMap.get(eventDate);
            if (eventList != null) {
                eventList.add(event);
            } else {
                eventList = new ArrayList<>();
                eventList.add(event);
                eventMap.put(AppUtils.parseDateDotted(event.date), eventList);
            }
        }
        // Cleared before rebuilding, so repeated refreshes do not stack duplicate date groups.
        eventContainer.removeAllViews();

        ArrayList<Calendar> dateList = new ArrayList<>(eventMap.keySet());
        // Newest date first, using Calendar's natural ordering reversed.
        Collections.sort(dateList, Collections.reverseOrder());

        for (Calendar cal : dateList) {
            // Day and month are padded to two digits, and Calendar.MONTH is zero-based, hence the
            // +1; e.g. day 5 of month index 2 gives "05.03." followed by the year.
            String dateLabel = (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH))
                    + "." + (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal.get(Calendar.MONTH) + 1) : cal.get(Calendar.MONTH) + 1)
                    + "." + cal.get(Calendar.YEAR);

            eventView = AppUtils.inflater.inflate(R.layout.item_evento, null);

            TextView dateTextView = eventView.findViewById(R.id.data_evento);
            LinearLayout detailLayout = eventView.findViewById(R.id.ln_all_details_per_data);

            boolean hasDetails = false;
            try {
                // The parts are reversed only when the first one is longer than two characters, so
                // a label of the form year.month.day with a four-digit year becomes
                // day.month.year. The label built above starts with the two-digit day and is kept
                // as it is.
                String[] parts = dateLabel.split("-");
                if (parts.length != 3) {
                    parts = dateLabel.split("\\.");
                }
                if (parts[0].length() > 2) {
                    dateLabel = parts[2] + "." + parts[1] + "." + parts[0];
                }
                dateTextView.setText(dateLabel);
            } catch (NullPointerException e) {
                dateTextView.setText("00.00.000");
            }

            // A copy of the group, sorted newest first. Collections.reverseOrder uses
            // EventRecord's natural ordering, so EventRecord must be Comparable.
            ArrayList<EventRecord> events = new ArrayList<>(eventMap.get(cal));
            Collections.sort(events, Collections.reverseOrder());

            for (EventRecord event : events) {
                singleEventView = AppUtils.inflater.inflate(R.layout.item_evento_singolo, null);

                TextView eventTitle = singleEventView.findViewById(R.id.textView10);
                TextView eventTime = singleEventView.findViewById(R.id.textView11);

                eventTitle.setText(event.title);
                String time = event.time;
                // A time of "00.00" counts as no time, and only the description before '(' is
                // shown. Otherwise the time follows after a comma, e.g. "In transit (hub)" at
                // "14.30" shows "In transit , 14.30".
                eventTime.setText(time.equals("00.00") ? event.description.split("\\(")[0] : event.description.split("\\(")[0] + ", " + time);

                // Only events with details get a row, and a date group is added only if at least
                // one of its events had one, so days without detailed events are left out.
                if (!event.details.isEmpty()) {
                    detailLayout.addView(singleEventView);
                    hasDetails = true;
                }
            }

            if (hasDetails) {
                eventContainer.addView(eventView);
            }
        }
    }

    /* Requests the shipment events; without events it retries once with the previous year */
    public final void requestEventCount(String trackingCode, String year, String lang) {
        // Builds the SOAP request with the language code as given and the tracking code
        // HTML-escaped. The year is not sent; it only marks whether this call is already the
        // previous-year retry.
        String soapTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_trackingbybrtshipmentid.wsbeans.iseries/\">\r\n" +
                "  <SOAP-ENV:Body>\r\n" +
                "    <ns1:brt_trackingbybrtshipmentid>\r\n" +
                "      <arg0>\r\n" +
                "        <LINGUA_ISO639_ALPHA2>" + lang + "</LINGUA_ISO639_ALPHA2> \r\n" +
                "        <SPEDIZIONE_BRT_ID>" + TextUtils.htmlEncode(String.valueOf(trackingCode)) + "</SPEDIZIONE_BRT_ID>\r\n" +
                "      </arg0>\r\n" +
                "    </ns1:brt_trackingbybrtshipmentid>\r\n" +
                "  </SOAP-ENV:Body>\r\n" +
                "</SOAP-ENV:Envelope>\r\n";

        // The reply text is read as XML along soap:Envelope, soap:Body, the tracking response and
        // its return node. Hiding the spinner casts getActivity to BRT_Activity_Main on each path,
        // so the fragment must still be attached.
        UpdateCheckCallback callback = new UpdateCheckCallback() {
            @Override
            public void onVersionJsonReceived(String jsonData) {
                // waybill is cleared before parsing, so a failed or empty reply leaves no
                // stale shipment behind.
                AppGlobals.waybill = null;
                try {
                    XmlNode envelope = XmlParser.parse(jsonData).getChild("soap:Envelope");
                    if (envelope != null) {
                        XmlNode body = envelope.getChild("soap:Body");
                        if (body != null) {
                            XmlNode response = body.getChild("ns2:brt_trackingbybrtshipmentidResponse");
                            if (response != null) {
                                XmlNode returnNode = response.getChild("return");
                                if (returnNode != null) {
                                    // When the counter is positive the method returns; without
                                    // BOLLA the user is told there is no data, with no retry.
                                    if (returnNode.getInt("CONTATORE_EVENTI") > 0) {
                                        ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                        if (returnNode.getChild("BOLLA") != null) {
                                            // The parsed Waybill replaces the cache, and
                                            // refreshDetails redraws the whole screen from it.
                                            AppGlobals.waybill = new Waybill(returnNode);
                                            refreshDetails();
                                        } else {
                                            ToastUtils.show(getActivity(), "", "Nessun dato da mostrare");
                                        }
                                        return;
                                    }
                                    // If year already equals the year before the current one, the
                                    // method stops with a toast. Any other value retries once with
                                    // that previous year, so a first call with the current year
                                    // makes at most one more request.
                                    if (year.equals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1))) {
                                        ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                        ToastUtils.show(getActivity(), "", "Nessun dato da mostrare");
                                        return;
                                    }
                                    String lastYear = "" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
                                    // The retry takes the language from AppUtils.getLanguageCode
                                    // rather than from the lang argument.
                                    requestEventCount(trackingCode, lastYear, AppUtils.getLanguageCode());
                                    return;
                                }
                            }
                        }
                    }
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                } catch (JsonException | NullPointerException | IllegalStateException e) {
                    // A parse error or a null dereference shows the connection toast. A reply that
                    // lacks a node on the path instead only hides the spinner, with no toast.
                    ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.connection));
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                }
            }

            // Only the spinner is hidden; no toast is shown and the waybill is not touched.
            @Override
            public void onNoUpdateNeeded() {
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            }
        };
        Context context = AppUtils.appContext;
        // The SOAP body is sent to AppGlobals.trackingByShipmentUrl together with the callback
        // above.
        ApiClient.enqueueRequest(callback, context, soapTemplate, AppGlobals.trackingByShipmentUrl);
    }

    /**
     * Returns the consignee address that FermopointClickListener and FermopointCallback pass as
     * the pickup-point search address; it is empty without a waybill or consignee. Unlike the
     * recipient text in refreshDetails, the house number is always included, so a number of 0
     * appears as "0 ".
     */
    public final String buildShipmentLabel() {
        if (AppGlobals.waybill == null) {
            return "";
        }
        if (AppGlobals.waybill.consignee == null) {
            return "";
        }
        String title = "";
        if (!AppGlobals.waybill.consignee.title.equals("")) {
            title = DialogUtils.appendPart(new StringBuilder(title), AppGlobals.waybill.consignee.title, " ");
        }
        title = new StringBuilder(title).append(AppGlobals.waybill.consignee.number).append(" ").append(AppGlobals.waybill.consignee.street).append(" ( ").toString();
        title = DialogUtils.appendPart(new StringBuilder(title), AppGlobals.waybill.consignee.city, " )");
        return title;
    }

    /**
     * Builds a query from the operation, code and session id plus platform, device model and app
     * version, and posts it in the background through PostUrlTask.
     */
    public final void sendOperation(String operation, String code, String serial, String sessionId) {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("OP", operation);
        builder.appendQueryParameter("CD", code);
        builder.appendQueryParameter("S", "");
        builder.appendQueryParameter("sessionId", sessionId);
        builder.appendQueryParameter("OS", "Android");
        builder.appendQueryParameter("Device", Build.MODEL);
        builder.appendQueryParameter("V", AppUtils.getAppVersion());
        new PostUrlTask(builder.build().toString()).execute();
    }

    /**
     * Logs an in-flight option choice with OP "B". Option "2" adds branchId as IDFiliale and
     * option "1" adds it as newPudoId; any other option, such as "3" from the date row, sends no
     * branch field.
     */
    public final void sendOptionRequest(String code, String sessionId, String option, boolean isAppointment, String branchId) {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("OP", "B");
        builder.appendQueryParameter("CD", code);
        builder.appendQueryParameter("S", "");
        builder.appendQueryParameter("sessionId", sessionId);
        builder.appendQueryParameter("OS", "Android");
        builder.appendQueryParameter("Device", Build.MODEL);
        builder.appendQueryParameter("V", AppUtils.getAppVersion());
        builder.appendQueryParameter("opzioni", option);
        builder.appendQueryParameter("btnOption", "1");
        builder.appendQueryParameter("btnNext", "1");
        if (option.equals("2")) {
            builder.appendQueryParameter("IDFiliale", branchId);
        }
        if (option.equals("1")) {
            builder.appendQueryParameter("newPudoId", branchId);
        }
        new PostUrlTask(builder.build().toString()).execute();
    }
//-----------------POST_URL------------------------------------------------------------

    public final class PostUrlTask extends AsyncTask<Void, Void, String> {
        public final String query;

        public PostUrlTask(String url) {
            // Uri.Builder with only query parameters yields "?OP=…&…", so removing '?' leaves a
            // bare form body. appendQueryParameter percent-encodes any '?' inside a value, so no
            // value text is lost.
            query = url.replace("?", "");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns null when offline or when the post throws a RuntimeException; onPostExecute
            // does nothing with the result.
            try {
                if (AppUtils.isNetworkAvailable()) {
                    return ApiClient.postRequest(query, AppGlobals.logUrl);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Fetches the in-flight options for a shipment code, depot code and address. The constructor
     * shows the spinner, so the task must be created on the main thread while the fragment is
     * attached. onPostExecute hides the spinner again and repeats the row logic of refreshDetails
     * for the parsed ShipmentInfo.
     */
    public final class LoadDetailTask extends AsyncTask<Void, Void, String> {
        public final String brtCode;
        public final String depotCode;
        public final String address;

        public LoadDetailTask(String brtCode, String depotCode, String address) {
            this.brtCode = brtCode;
            this.depotCode = depotCode;
            this.address = address;
            ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (AppUtils.isNetworkAvailable()) {
                    // Returns null when offline or on a RuntimeException.
                    return ApiClient.postInflightOptions(brtCode, AppUtils.getLanguageCode(), depotCode, address);
                }
            } catch (RuntimeException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String xmlResponse) {
            super.onPostExecute(xmlResponse);
            // A reply after the user left the screen is dropped.
            if (getActivity() == null) {
                return;
            }
            ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            // inflightOptions is cleared before parsing. A JsonException therefore leaves it null and
            // the option rows untouched.
            AppGlobals.inflightOptions = null;
            try {
                XmlNode xmlNode = new XmlNode(xmlResponse);
                AppGlobals.inflightOptions = new ShipmentInfo(xmlNode);
                // Same rule as in refreshDetails: each available option shows its row. Unlike
                // refreshDetails, a reply without options leaves the rows as they were.
                if (AppGlobals.inflightOptions.inflightOptionsAvailable) {
                    pudoLayout.setVisibility(View.VISIBLE);
                    if (AppGlobals.inflightOptions.pudo.available) {
                        fermopointLayout.setVisibility(View.VISIBLE);
                    } else {
                        fermopointLayout.setVisibility(View.GONE);
                    }
                    if (AppGlobals.inflightOptions.otherAddress.available) {
                        modifyAddressLayout.setVisibility(View.VISIBLE);
                    } else {
                        modifyAddressLayout.setVisibility(View.GONE);
                    }
                    if (AppGlobals.inflightOptions.appointment.available) {
                        modifyDateLayout.setVisibility(View.VISIBLE);
                    } else {
                        modifyDateLayout.setVisibility(View.GONE);
                    }
                    if (AppGlobals.inflightOptions.holdAtDepot.available) {
                        branchPickupLayout.setVisibility(View.VISIBLE);
                    } else {
                        branchPickupLayout.setVisibility(View.GONE);
                    }
                    statusText.setText(getResources().getString(R.string.brt_fermopoint));
                }
            } catch (JsonException jsonException) {
                // Ignored
            }
        }
    }

    /**
     * Loads the pickup points near an address for a depot; FermopointClickListener and
     * FermopointCallback pass buildShipmentLabel and shippingData.id. The result replaces
     * AppGlobals.pudoPoints and, when it has points, opens BranchMapFragment on them.
     */
    public final class LoadEventListTask extends AsyncTask<Void, Void, String> {
        public final String address;
        public final String depotCode;

        public LoadEventListTask(String address, String depotCode) {
            this.address = address;
            this.depotCode = depotCode;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (AppUtils.isNetworkAvailable()) {
                    // Returns null when offline or on a RuntimeException, and that null is passed
                    // on to onPostExecute.
                    return ApiClient.getPudoByDepot(address, depotCode, AppUtils.getLanguageCode());
                }
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String xmlData) {
            super.onPostExecute(xmlData);
            if (getActivity() == null) {
                return;
            }
            // The cache is cleared first. The map opens only when the parsed Destination has at
            // least one item; a failed request is reported.
            AppGlobals.pudoPoints = null;
            try {
                XmlNode xml = new XmlNode(xmlData);
                AppGlobals.pudoPoints = new Destination(xml, 1);
                // A reply with no points is kept in pudoPoints but opens nothing and shows no
                // message.
                if (!AppGlobals.pudoPoints.items.isEmpty()) {
                    Fragment detailFragment = new BranchMapFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("array", AppGlobals.pudoPoints.items);
                    detailFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.frameContent, detailFragment).addToBackStack(null).commit();
                }
            } catch (JsonException jsonException) {
                ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.connection));
            }
        }
    }

    /**
     * Asks whether a pickup is booked by sending the "checkRitiro" command to the given url. A
     * reply with a parsable booking date can store the BookingResponse in AppGlobals.booking and
     * show the edit panel. Any other reply changes nothing, and AppGlobals.booking is not cleared
     * first.
     */
    public final class PickupCheckTask extends AsyncTask<Void, Void, String> {
        public final String command;
        public final String url;
        public final String apiKey;

        public PickupCheckTask(String url) {
            command = "checkRitiro";
            this.url = url;
            apiKey = "API_KEY_PLACEHOLDER";
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (AppUtils.isNetworkAvailable()) {
                    return ApiClient.sendCommand(command, url, apiKey);
                }
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null or empty replies are skipped. An XML error is printed and leaves response null,
            // so nothing changes.
            if (result != null && !result.equals("")) {
                XmlNode xml = null;
                try {
                    xml = new XmlNode(result);
                } catch (JsonException jsonError) {
                    jsonError.printStackTrace();
                }
                BookingResponse response = null;
                if (xml != null) {
                    response = new BookingResponse(xml);
                }
                if (response != null && response.booking != null) {
                    String bookingDate = response.booking.bookingDate;
                    if (bookingDate != null && AppUtils.parseDate(bookingDate) != null) {
                        // The edit panel is shown and booking is stored only when the booking
                        // date lies in the future.
                        if (Calendar.getInstance().before(AppUtils.parseDate(bookingDate))) {
                            AppGlobals.booking = response;
                            modLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the pickup hours of a branch with the "getFilialeInfo" command. pickupType and
     * pickupValue are passed on unchanged as "tipologia" and "codice" to PickupBookingFragment.
     */
    public final class FilialeInfoTask extends AsyncTask<Void, Void, String> {
        public final String pickupType;
        public final String pickupValue;
        public final String command;
        public final String url;
        public final String apiKey;

        public FilialeInfoTask(String type, String value, String url) {
            pickupType = type;
            pickupValue = value;
            command = "getFilialeInfo";
            this.url = url;
            apiKey = "API_KEY_PLACEHOLDER";
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Returns null when offline or on a RuntimeException, and onPostExecute then skips
                // parsing.
                if (AppUtils.isNetworkAvailable()) {
                    return ApiClient.sendCommand(command, url, apiKey);
                }
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);
            if (getActivity() == null) {
                return;
            }
            AppGlobals.pickupSlots = null;
            if (xml != null) {
                try {
                    // Only the "data" child is parsed; a reply without it leaves pickupSlots null
                    // and opens nothing.
                    XmlNode xmlNode = new XmlNode(xml).getChild("data");
                    if (xmlNode != null) {
                        AppGlobals.pickupSlots = new PickupSlots(xmlNode);
                    }
                } catch (JsonException jsonError) {
                    jsonError.printStackTrace();
                }
            }
            // The pickup slots are cleared first, so a failed request opens no booking screen with
            // the hours of an earlier branch.
            if (AppGlobals.pickupSlots != null) {
                Fragment detailFragment = new PickupBookingFragment();
                Bundle args = new Bundle();
                args.putString("tipologia", pickupType);
                args.putString("codice", pickupValue);
                detailFragment.setArguments(args);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.frameContent, detailFragment).addToBackStack(null).commit();
            }
        }
    }
}
