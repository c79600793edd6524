/*
 * Shows the user's saved tracking searches and starts new shipment lookups from them. onCreateView
 * reads the archive string from PreferenceStore into archiveItems, keeps one entry per kind and
 * code, and binds them through ArchiveAdapter; the edit button swaps adapters to show or hide
 * delete icons. The lookups trackByBrtId and trackByReference post a SOAP body, parse the reply
 * into AppGlobals.waybill and go to ShipmentDetailFragment, the first through CheckPickupTask.
 * Results pass between tasks and screens through AppGlobals fields, and the activity's spinner
 * stays visible until a task reaches its last step.
 */
package app.tracking;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.brt.PreferenceStore;
import app.model.ArchiveEntry;
import app.model.BookingResponse;
import app.model.ShipmentInfo;
import app.model.Waybill;
import app.net.UpdateCheckCallback;
import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import app.dialog.ConfirmDialog;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.xml.XmlParser;
import app.state.PendingChange;
import app.toast.ToastUtils;
import app.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every callback here casts getActivity() to BRT_Activity_Main, so the fragment must be hosted by
 * that activity and still attached when a task or network callback finishes.
 */
public final class ArchiveFragment extends androidx.fragment.app.Fragment {
    /**
     * The adapter holds this same list object, so rows reflect any change made to it in place.
     */
    public final ArrayList<ArchiveEntry> archiveItems = new ArrayList<>();
    public TextView editToggleButton;
    /**
     * True while the list shows delete icons; flipped only by the edit button's listener.
     */
    public boolean editing = false;
    /**
     * Stays null when the saved archive is empty, until the edit button is first pressed.
     */
    public ArchiveAdapter adapter;
    public View rootView;
    public RecyclerView recyclerView;

    /**
     * Binds archive entries to rows; the two modes differ only in whether each row's delete icon
     * is shown.
     */
    public final class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ArchiveViewHolder> {
        public final ArchiveFragment fragment = ArchiveFragment.this;
        public final ArrayList<ArchiveEntry> items;
        /**
         * Fixed per instance, so switching mode means building a new adapter rather than changing
         * this flag.
         */
        public final boolean editable;

        public final class ArchiveViewHolder extends RecyclerView.ViewHolder {
            public final TextView dateText;
            public final ImageView deleteIcon;
            public final TextView typeText;
            public final TextView valueText;
            public final RelativeLayout middleLayout;

            public ArchiveViewHolder(View rowView) {
                super(rowView);
                dateText = rowView.findViewById(R.id.data_spedizione);
                deleteIcon = rowView.findViewById(R.id.img_delete);
                typeText = rowView.findViewById(R.id.tipologiaricerca);
                valueText = rowView.findViewById(R.id.valorespedizione);
                middleLayout = rowView.findViewById(R.id.rl_middle);
            }
        }

        public ArchiveAdapter(ArrayList<ArchiveEntry> items, boolean editable) {
            this.items = items;
            this.editable = editable;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ArchiveViewHolder holder, int position) {
            ArchiveEntry entry = items.get(position);
            // The type label array is indexed by the entry's numeric kind on the next lines.
            String[] spedizioni = ArchiveFragment.this.getResources().getStringArray(R.array.element_spedizioni);

            holder.deleteIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.dateText.setText(AppUtils.formatDate(entry.id, "dd.MM.yyyy", "."));
            // kind must be a decimal index into element_spedizioni; a non-numeric kind throws
            // NumberFormatException and one out of range throws ArrayIndexOutOfBoundsException.
            holder.typeText.setText(spedizioni[Integer.parseInt(entry.kind)]);
            holder.valueText.setText(entry.code);

            // New listeners are made on every bind, so a recycled row always acts on the entry and
            // holder it now shows.
            holder.middleLayout.setOnClickListener(new ItemClickListener(this, entry));
            holder.deleteIcon.setOnClickListener(new DeleteClickListener(this, holder));
        }

        @Override
        public ArchiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_archivio, parent, false);
            return new ArchiveViewHolder(view);
        }
    }

    /**
     * Given to the ItemTouchHelper that onCreateView attaches to the list.
     */
    public final class SwipeCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A flag value of 0 lets ItemTouchHelper start no drag and no swipe on any row, so
            // onMove and onSwiped are not reached through it.
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    /**
     * First step of a lookup by code: fetches in-flight options, stores them in
     * AppGlobals.inflightOptions, then runs the pickup check.
     */
    public final class BrtCodeTask extends AsyncTask<Void, Void, String> {
         public final String code;
         public final String depotCode;
         public final String address;

         @Override
         public String doInBackground(Void... voids) {
             try {
                 // Returns null when offline or when the request throws a RuntimeException, so
                 // onPostExecute gets null for both.
                 return AppUtils.isNetworkAvailable() ? ApiClient.postInflightOptions(code, AppUtils.getLanguageCode(), depotCode, address) : null;
             }
             catch (RuntimeException unused) {
                 return null;
             }
         }

         @Override
         public void onPostExecute(String string) {
             super.onPostExecute(string);
             // The global is cleared before parsing. If a JsonException occurs, it stays null, no
             // pickup check runs and the user is told.
             AppGlobals.inflightOptions = null;
             try {
                 XmlNode xNode = new XmlNode(string);
                 AppGlobals.inflightOptions = new ShipmentInfo(xNode);
                 // On success the spinner stays visible; CheckPickupTask hides it when it
                 // finishes. The "/B/" segment sits between the pickup URL and the code.
                 new CheckPickupTask("BRTcode", code, AppGlobals.prenotaRitiroUrl + "/B/" + code).execute();
             }
             catch (JsonException ex) {
                 ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                 ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.connection));
             }
         }

         /**
          * Shows the spinner as soon as the task is built, so it must be built on the main thread
          * while the fragment is attached.
          */
         public BrtCodeTask(String code, String depotCode, String address) {
             this.code = code;
             this.depotCode = depotCode;
             this.address = address;
             ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
         }
     }


    /**
     * Last step of a lookup: asks the pickup service whether a booking exists, then always opens
     * ShipmentDetailFragment with the result in the "prenotazione" argument.
     */
    public final class CheckPickupTask extends AsyncTask<Void, Void, String> {

        public final String command;
        public final String url;
        public final String apiKey;
        public boolean hasBooking;
        public final String typeLabel;
        public final String value;

        public CheckPickupTask(String typeLabel, String value, String url) {
            this.typeLabel = typeLabel;
            this.value = value;
            this.command = "checkRitiro";
            this.url = url;
            this.apiKey = "YOUR_API_KEY";
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                // Sends the fixed "checkRitiro" command to the URL given by the caller; offline or
                // a RuntimeException both give null.
                return AppUtils.isNetworkAvailable() ? ApiClient.sendCommand(command, url, apiKey) : null;
            }
            catch (RuntimeException unused) {
                return null;
            }
        }

        @Override
        public void onPostExecute(String string) {
            super.onPostExecute(string);
            // Reset here, so the value passed on depends only on this response.
            hasBooking = false;
            // A null response (offline, or a RuntimeException in the background) or an empty one
            // skips the booking check. The navigation to ShipmentDetailFragment below still
            // happens, with prenotazione set to false.
            if (string != null && !string.equals("")) {
                XmlNode xNode = null;
                try {
                    xNode = new XmlNode(string);
                }
                catch (JsonException ex) {
                }
                BookingResponse bookingResponse = null;
                // A parse failure leaves xNode null and the reply is treated like one without a
                // booking.
                if (xNode != null) {
                    bookingResponse = new BookingResponse(xNode);
                }
                if (bookingResponse != null) {
                    BookingResponse.Booking bookingData = bookingResponse.booking;
                    if (bookingData != null) {
                        String bookingDate = bookingData.bookingDate;
                        // A booking counts only while its date is still in the future
                        if (bookingDate != null && AppUtils.parseDate(bookingDate) != null
                                && Calendar.getInstance().before(AppUtils.parseDate(bookingDate))) {
                            // Only a future booking replaces AppGlobals.booking; a past or missing
                            // one leaves that field as it was.
                            AppGlobals.booking = bookingResponse;
                            hasBooking = true;
                        }
                    }
                }
            }

            ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
            // The transaction replaces the content frame with ShipmentDetailFragment and is
            // committed. The three arguments passed in the bundle are what the next screen
            // receives.
            androidx.fragment.app.Fragment nextFragment = new ShipmentDetailFragment();
            // getParentFragmentManager needs the fragment to still be attached when the task ends.
            androidx.fragment.app.FragmentManager manager = getParentFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("tipologia", typeLabel);
            bundle.putString("valore", value);
            bundle.putBoolean("prenotazione", hasBooking);
            nextFragment.setArguments(bundle);
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frameContent, nextFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Posts usage log data to AppGlobals.logUrl; the response is not used.
     */
    public final class UrlFetchTask extends AsyncTask<Void, Void, String> {
        public final String query;

        @Override
        public String doInBackground(Void... voids) {
            try {
                // Both a missing network and a RuntimeException give a null result, which
                // onPostExecute ignores.
                return AppUtils.isNetworkAvailable() ? ApiClient.postRequest(query, AppGlobals.logUrl) : null;
            }
            catch (RuntimeException unused) {
                return null;
            }
        }

         @Override
         public void onPostExecute(String string) {
             super.onPostExecute(string);
         }

         /**
          * Uri.Builder percent-encodes parameter values, so the '?' that starts the built query is
          * the only literal one; for example "?OP=a&CD=b" becomes "OP=a&CD=b".
          */
         public UrlFetchTask(String query) {
             // Drop the leading '?' of the encoded query string
             this.query = query.replace("?", "");
         }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflater passed in is not used; AppUtils.inflater builds the view.
        rootView = AppUtils.inflater.inflate(R.layout.layout_archivio_spedizioni, container, false);

        ((BRT_Activity_Main) getActivity()).navigationView.setBackgroundColor(getResources().getColor(R.color.cl_bianco));
        ((BRT_Activity_Main) getActivity()).navigationView.getMenu().getItem(0).setChecked(true);
        ((BRT_Activity_Main) getActivity()).navigationView.setVisibility(View.VISIBLE);

        recyclerView = rootView.findViewById(R.id.rl_recicle);
        editToggleButton = rootView.findViewById(R.id.textView18);
        // A horizontal LinearLayoutManager, so archive rows scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Attach the swipe helper to the list, detaching it from any previous list first
        SwipeCallback swipeCallback = new SwipeCallback();
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

        PreferenceStore appState = AppUtils.appState;

        // An empty string, the default when nothing is saved, skips the list setup and leaves
        // adapter null.
        String archiveList = appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, "");

        if (!archiveList.equals("")) {
            archiveItems.clear();
            // Entries are "date|type|value[|extra[|extra]]" joined by ';', listed newest first
            String[] entries = archiveList.split(";");

            // Reading from the end means the first copy of a kind and code seen is the newest and
            // is the one kept; with "a|0|X;b|0|X", entry b is added and entry a is dropped as a
            // duplicate.
            for (int i = entries.length - 1; i >= 0; i--) {
                String[] parts = entries[i].split("\\|");
                ArchiveEntry entry = new ArchiveEntry();

                // Each entry needs at least three '|' fields, or this indexing throws
                // ArrayIndexOutOfBoundsException.
                entry.id = parts[0];
                entry.kind = parts[1];
                entry.code = parts[2];

                // Four fields set only extra; five set extra and detail; more than five set
                // neither.
                if (parts.length == 4) {
                    entry.extra = parts[3];
                }
                if (parts.length == 5) {
                    entry.extra = parts[3];
                    entry.detail = parts[4];
                }
                // A linear scan per entry, so loading n entries costs up to n squared comparisons.
                boolean duplicate = false;
                for (int j = 0; j < archiveItems.size(); j++) {
                    if (archiveItems.get(j).kind.equals(entry.kind) && archiveItems.get(j).code.equals(entry.code)) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    archiveItems.add(entry);
                }
            }
            // Loading always starts in view mode, in step with editing's initial false.
            adapter = new ArchiveAdapter(archiveItems, false);
            recyclerView.setAdapter(adapter);
        }

        // Each press builds a fresh adapter over the same list in the other mode and sets the
        // button label to the action the next press will do.
        editToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editing) {
                    editToggleButton.setText(AppUtils.appContext.getResources().getString(R.string.modifica));
                    adapter = new ArchiveAdapter(archiveItems, false);
                    recyclerView.setAdapter(adapter);
                    editing = false;
                } else {
                    editToggleButton.setText(AppUtils.appContext.getResources().getString(R.string.termina));
                    adapter = new ArchiveAdapter(archiveItems, true);
                    recyclerView.setAdapter(adapter);
                    editing = true;
                }
            }
        });

        return rootView;
    }

    public void trackByBrtId(final String spedizioneBrtId, final String tracking_anno, final String lingua_iso639) {
        // The SOAP request is built by concatenation; each value passes through escapeXml first.
        // tracking_anno is not placed in the body.
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_trackingbybrtshipmentid.wsbeans.iseries/\">\r\n  <SOAP-ENV:Body>\r\n    <ns1:brt_trackingbybrtshipmentid>\r\n      <arg0>\r\n        <LINGUA_ISO639_ALPHA2>" + escapeXml(lingua_iso639) + "</LINGUA_ISO639_ALPHA2> \r\n        <SPEDIZIONE_BRT_ID>" + escapeXml(spedizioneBrtId) + "</SPEDIZIONE_BRT_ID>\r\n      </arg0>\r\n    </ns1:brt_trackingbybrtshipmentid>\r\n  </SOAP-ENV:Body>\r\n</SOAP-ENV:Envelope>\r\n";

        UpdateCheckCallback callback = new UpdateCheckCallback() {
            @Override
            public void onVersionJsonReceived(String xmlResponse) {
                XmlNode xNode;
                // Cleared before parsing, so a failed or empty reply leaves no waybill from an
                // earlier lookup.
                AppGlobals.waybill = null;
                try {
                    // The path through the reply is soap:Envelope, soap:Body, the response
                    // element, then return; a missing node at any level ends in the data error
                    // toast.
                    xNode = XmlParser.parse(xmlResponse).optNode("soap:Envelope");
                    if (xNode != null) {
                        xNode = xNode.optNode("soap:Body");
                        if (xNode != null) {
                            xNode = xNode.optNode("ns2:brt_trackingbybrtshipmentidResponse");
                            if (xNode != null) {
                                xNode = xNode.optNode("return");
                                if (xNode != null) {
                                    // CONTATORE_EVENTI is the event count; zero or less leads to
                                    // the single retry below.
                                    int eventCount = xNode.getInt("CONTATORE_EVENTI");
                                    if (eventCount > 0) {
                                        if (xNode.optNode("BOLLA") != null) {
                                            // The spinner stays up here; the pickup check task
                                            // started below hides it and opens the detail screen.
                                            AppGlobals.waybill = new Waybill(xNode);
                                            AppGlobals.pendingChange = null;
                                            AppGlobals.pendingChange = new PendingChange(1);
                                            // Uses the "/N/" path segment with the shipment id,
                                            // unlike the "/B/" one that BrtCodeTask uses.
                                            CheckPickupTask task = new CheckPickupTask("Numero Spedizione", spedizioneBrtId, AppGlobals.prenotaRitiroUrl + "/N/" + spedizioneBrtId);
                                            task.execute();
                                            return;
                                        }
                                        // Events without BOLLA skip the retry and end in the data
                                        // error below.
                                    }
                                    // No events: retry once, marking the attempt with the previous year
                                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                                    if (eventCount <= 0 && !tracking_anno.equals("" + (currentYear - 1))) {
                                        // If the current year is Y, a first call with any other
                                        // value retries with Y-1; when that retry also has no
                                        // events, tracking_anno equals Y-1 and the flow ends in
                                        // the data error. The retry uses the current language
                                        // code, not the one passed in.
                                        trackByBrtId(spedizioneBrtId, "" + (currentYear - 1), AppUtils.getLanguageCode());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    // Reached when a node is missing, when events exist without BOLLA, or when the
                    // retry has already run.
                    ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.datierror));
                } catch (JsonException | IllegalStateException | NullPointerException ex) {
                    // Parse failures and missing values inside the reply show the connection
                    // message instead of the data error.
                    ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.connection));
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoUpdateNeeded() {
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                // The error dialog uses the same datierror text as a reply that holds no data.
                DialogUtils.showError(AppUtils.appContext, R.string.datierror, getActivity(), "");
            }
        };
        ApiClient.enqueueRequest(callback, AppUtils.appContext, body, AppGlobals.trackingByShipmentUrl);
    }
    public void trackByReference(final String cliente_id, final String spedizione_riferimento, final String lingua_iso639) {
        // Same SOAP pattern as trackByBrtId, keyed by client id and sender reference, with no year
        // retry.
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://brt_vas_trackingbyreference.wsbeans.iseries/\">\r\n  <SOAP-ENV:Body>\r\n    <ns1:brt_vas_trackingbyreference>\r\n      <arg0>\r\n       <CLIENTE_ID>" + escapeXml(cliente_id) + "</CLIENTE_ID>\r\n        <SPEDIZIONE_RIFERIMENTO>" + escapeXml(spedizione_riferimento) + "</SPEDIZIONE_RIFERIMENTO>\r\n        <LINGUA_ISO639_ALPHA2>" + escapeXml(lingua_iso639) + "</LINGUA_ISO639_ALPHA2>\r\n      </arg0>\r\n    </ns1:brt_vas_trackingbyreference>\r\n  </SOAP-ENV:Body>\r\n</SOAP-ENV:Envelope>\r\n";

        UpdateCheckCallback callback = new UpdateCheckCallback() {
            @Override
            public void onVersionJsonReceived(String xmlResponse) {
                XmlNode xNode;
                AppGlobals.waybill = null;
                try {
                    xNode = XmlParser.parse(xmlResponse).optNode("soap:Envelope");
                    if (xNode != null) {
                        xNode = xNode.optNode("soap:Body");
                        if (xNode != null) {
                            xNode = xNode.optNode("ns2:brt_vas_trackingbyreferenceResponse");
                            if (xNode != null) {
                                xNode = xNode.optNode("return");
                                // There is no retry here: zero events or no BOLLA goes straight to
                                // the data error toast.
                                if (xNode != null && xNode.getInt("CONTATORE_EVENTI") > 0) {
                                    if (xNode.optNode("BOLLA") != null) {
                                        AppGlobals.waybill = new Waybill(xNode);
                                        ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                                        AppGlobals.pendingChange = null;
                                        AppGlobals.pendingChange = new PendingChange(1);
                                        androidx.fragment.app.Fragment nextFragment = new ShipmentDetailFragment();
                                        androidx.fragment.app.FragmentManager manager = getParentFragmentManager();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("tipologia", "Spedizione mittente");
                                        // The two keys are joined with '|'; for example client
                                        // "123" and reference "ABC" give "123|ABC".
                                        bundle.putString("valore", cliente_id + "|" + spedizione_riferimento);
                                        nextFragment.setArguments(bundle);
                                        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                                        transaction.replace(R.id.frameContent, nextFragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    // Reached when any node along the path is missing or the event count is not
                    // positive.
                    ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.datierror));
                } catch (JsonException | IllegalStateException | NullPointerException ex) {
                    ToastUtils.show(getActivity(), "", AppUtils.appContext.getResources().getString(R.string.connection));
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoUpdateNeeded() {
                ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                DialogUtils.showError(AppUtils.appContext, R.string.datierror, getActivity(), "");
            }
        };
        ApiClient.enqueueRequest(callback, AppUtils.appContext, body, AppGlobals.vasTrackingUrl);
    }

    // Escapes text placed inside the SOAP request body
    private static String escapeXml(String text) {
        // A null value is returned as null, and string concatenation then puts the text "null"
        // into the request.
        if (text == null) {
            return null;
        }
        // '&' is replaced first so the '&' inside entities added later is not escaped again;
        // "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Builds a query of the operation, code, session id, platform, device model and app version,
     * and sends it in the background with UrlFetchTask.
     */
    public void sendTrackingLog(String operation, String code, String serial, String sessionId) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.appendQueryParameter("OP", operation);
        uriBuilder.appendQueryParameter("CD", code);
        uriBuilder.appendQueryParameter("S", "");
        uriBuilder.appendQueryParameter("sessionId", sessionId);
        uriBuilder.appendQueryParameter("OS", "Android");
        uriBuilder.appendQueryParameter("Device", Build.MODEL);
        uriBuilder.appendQueryParameter("V", AppUtils.getAppVersion());
        // With no scheme or path set, the built URI is just the query, starting with '?'.
        new UrlFetchTask(uriBuilder.build().toString()).execute();
    }

    /**
     * Yes runs RemoveItemCallback with the row's holder; No runs ListRefreshCallback with the
     * removeFromDatabase flag. Both labels come from string resources.
     */
    public void showConfirmDialog(final androidx.fragment.app.FragmentActivity context, String message, String title, RecyclerView.ViewHolder holder, boolean removeFromDatabase) {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
        builder.title = title;
        builder.message = message;
        builder.onPositive = new RemoveItemCallback(this, holder);
        builder.negativeListener = new ListRefreshCallback(this, removeFromDatabase);
        builder.positiveText = AppUtils.appContext.getResources().getString(R.string.si);
        builder.negativeText = AppUtils.appContext.getResources().getString(R.string.no);
        builder.show();
    }

    public String describeShipment() {
        String result = "";
        // This returns an empty string when there is no shipment or no consignee. Note that title,
        // contact name, city and street are used without null checks.
        if (AppGlobals.waybill == null || AppGlobals.waybill.consignee == null) {
            return result;
        }

        StringBuilder builder = new StringBuilder();
        // A non-empty title is followed by a single space before the name. For example, "Sig",
        // "Mario Rossi", "Milano" and "Via Roma" become "Sig Mario Rossi Milano ( Via Roma )".
        if (!AppGlobals.waybill.consignee.title.equals("")) {
            builder.append(AppGlobals.waybill.consignee.title).append(" ");
        }
        // String concatenation through StringBuilder writes a null contact name, city or street as
        // the text "null".
        builder.append(AppGlobals.waybill.consignee.contactName).append(" ").append(AppGlobals.waybill.consignee.city)
                .append(" ( ").append(AppGlobals.waybill.consignee.street).append(" )");
        result = builder.toString();
        return result;
    }
}
