/*
 * Fills a delivery-change form from AppGlobals.inflightOptions, lets the user edit it, and submits
 * the change. onCreateView binds the views, copies the current date and time through formatDate,
 * hides sections for the chosen mode, and wires the buttons. The submit button validates the
 * fields, logs the step with sendQuery, and sends the change with submitRequest. submitRequest
 * starts SendRequestTask, either directly or after a VersionCheckTask when the session has
 * expired. That task's reply opens either showMessageDialog or showResultDialog. The cancel button
 * sends a reset query through sendQuery and goes back.
 */
package app.tracking;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.branch.PickupBookingFragment;
import app.dialog.Alignment;
import app.dialog.ConfirmDialog.ConfirmDialogBuilder;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.model.GeoAddress;
import app.model.PickupSlots;
import app.model.Destination;
import app.net.NavigationCallbacks;
import app.net.UpdateCheckCallback;
import app.net.VersionCheckTask;
import app.net.ViewClickListener;
import app.state.PendingChange;
import app.ui.IconUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for changing how one shipment is delivered. The "caller" argument picks one of four
 * modes: "indirizzo", "data", "fermopoint" or "ritiro". It reads from and writes to the shared
 * state in AppGlobals.inflightOptions and AppGlobals.pendingChange.
 */
public final class PudoEditFragment extends Fragment {
    /**
     * Passed as the first argument to DismissListener, TrackingClickHandler and TabClickHandler.
     */
    public static final int NO_FLAGS = 0;
    /**
     * Stays "" when there are no arguments. Then no section is hidden and no title is set, submit
     * only runs the e-mail check, and cancel only goes back.
     */
    public String mode = "";
    /**
     * These five fields are the address form. Submit sends them in this order:
     * editTextTextPersonName5 as consigneeName, editTextTextPersonName2 as consigneeAddress,
     * editTextTextPersonName4 as consigneeZipCode, editTextTextPersonName3 as consigneeTown, and
     * editTextTextPersonName as consigneeCity in upper case.
     */
    public EditText editTextTextPersonName5;
    public EditText editTextTextPersonName2;
    public EditText editTextTextPersonName4;
    public EditText editTextTextPersonName3;
    public EditText editTextTextPersonName;
    /**
     * Shows the formatted delivery date. It is filled by formatDate here and by
     * DateDismissListener.
     */
    public TextView editTextTextPersonName6;
    /**
     * Shows the formatted delivery time. A slot button click or TimeDismissListener replaces it.
     */
    public TextView editTextTextPersonName7;
    /**
     * textView32 is the morning slot button and textView33 the afternoon one. Both show one
     * selected or unselected colour scheme at a time.
     */
    public TextView textView32;
    public TextView textView33;
    /**
     * editTextTextPersonName8 is the contact name, 9 the mail, and 10 the mobile. checkNameErrors
     * requires all three.
     */
    public TextView editTextTextPersonName8;
    public TextView editTextTextPersonName9;
    public TextView editTextTextPersonName10;
    /**
     * textView39 cancels and textView40 submits.
     */
    public TextView textView39;
    public TextView textView40;
    /**
     * textView45 and textView50 show the name and the address of the chosen point or depot.
     * textView44 gets the mode's click action.
     */
    public TextView textView45;
    public TextView textView50;
    public TextView textView20;
    public TextView textView44;
    public LinearLayout ln_data;
    public RelativeLayout rl_pudoPoint;
    public LinearLayout ln_indirizzo;
    /**
     * The slot buttons keep at most one of these true. Submit sends them as the morning and
     * afternoon flags, and either one being true satisfies the time check.
     */
    public boolean morningSelected = false;
    public boolean afternoonSelected = false;
    public View rootView;
    /**
     * Reused by every sendQuery call, which clears it first, so it only ever holds the parameters
     * of the latest call.
     */
    public final Uri.Builder queryBuilder;
    /**
     * Set only in "ritiro" mode. It adds the booking button to the success dialog and copies the
     * depot into the pending change on submit.
     */
    public boolean isPickupMode;

    /**
     * Sends the built change query through ApiClient.setInflightOptions and shows the outcome in a
     * dialog.
     */
    public final class SendRequestTask extends AsyncTask<Object, Object, Object> {
        public final String requestUrl;

        public SendRequestTask(String requestUrl) {
            // A query-only Uri prints as "?a=1&b=2". Values are percent-encoded by Uri.Builder, so
            // removing "?" leaves just "a=1&b=2".
            this.requestUrl = requestUrl.replace("?", "");
        }

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                // Being offline or hitting a runtime exception both yield null, which
                // onPostExecute treats like an unreadable reply.
                return AppUtils.isNetworkAvailable() ? ApiClient.setInflightOptions(requestUrl) : null;
            } catch (RuntimeException ignored) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            // A null or unparseable result hides the spinner and shows the error dialog. A reply
            // after the user left the screen is dropped.
            String resultStr = (String) result;
            super.onPostExecute(resultStr);
            if (getActivity() == null) {
                return;
            }

            ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);

            try {
                XmlNode node = new XmlNode(resultStr);

                String confirmMessage = node.optString("confirmMessage");
                String errorMessage = node.optString("errorMessage");
                String completed = node.optString("completed");

                // Only the literal "false" counts as failure. Any other value of completed goes to
                // the success branch.
                if (completed.equals("false")){
                    // the service sends the text "null" when there is no message
                    if (errorMessage.equals("null")) {
                        errorMessage = "errore";
                    }
                    showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.title_error_mod_gestione), errorMessage);
                } else {
                    // On success the pending change is dropped, so code that uses
                    // AppGlobals.pendingChange afterwards has to handle null.
                    AppGlobals.pendingChange = null;
                    if (confirmMessage.equals("null")) {
                        confirmMessage = "";
                    }

                    showResultDialog(getActivity(), getActivity().getResources().getString(R.string.title_esatto_mod_gestione), confirmMessage);
                }

            } catch (JsonException e) {
                e.printStackTrace();
                showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.title_error_mod_gestione), "errore");
            }
        }
    }

    /**
     * Sends the request to AppGlobals.logUrl through ApiClient.postRequest. Its reply is not
     * inspected.
     */
    public final class ConfirmRequestTask extends AsyncTask<Object, Object, Object> {
        public final String requestUrl;

        public ConfirmRequestTask(String requestUrl) {
            this.requestUrl = requestUrl.replace("?", "");
        }

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                return AppUtils.isNetworkAvailable() ? ApiClient.postRequest(requestUrl, AppGlobals.logUrl) : null;
            } catch (RuntimeException ignored) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute((String) result);
        }
    }

    /**
     * Loads the opening hours for one branch and then opens PickupBookingFragment. The booking
     * screen opens only when AppGlobals.pickupSlots ends up non-null.
     */
    public final class FilialeInfoTask extends AsyncTask<Object, Object, Object> {
        /**
         * Sent to PickupBookingFragment as "tipologia" and "codice".
         */
        public final String type;
        public final String code;
        public final String command;
        public final String url;
        public final String apiKey;

        public FilialeInfoTask(String code, String url) {
            // The type is always "B".
            this.type = "B";
            this.code = code;
            this.command = "getFilialeInfo";
            this.url = url;
            this.apiKey = "YOUR_API_KEY";
        }

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                // The command name, url and key go to ApiClient.sendCommand. Offline or a runtime
                // exception gives null, which leaves pickupSlots null.
                return AppUtils.isNetworkAvailable() ? ApiClient.sendCommand(command, url, apiKey) : null;
            } catch (RuntimeException ignored) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            String resultStr = (String) result;
            super.onPostExecute(resultStr);

            XmlNode node = null;
            AppGlobals.pickupSlots = null;
            if (resultStr != null) {
                try {
                    // A parse failure leaves node null, so no slots are built and no screen opens.
                    node = new XmlNode(resultStr);
                } catch (JsonException ignored) { }

                if (node != null) {
                    XmlNode dataNode = node.optNode("data");
                    if (dataNode != null) {
                        AppGlobals.pickupSlots = new PickupSlots(dataNode);
                    }
                }
            }

            // The pickup slots are cleared first, so a failed request opens no booking screen with
            // the hours of an earlier branch.
            if (AppGlobals.pickupSlots == null) return;

            // The booking screen replaces frameContent and is added to the back stack, so back
            // returns to this form.
            Fragment target = new PickupBookingFragment();

            Bundle args = new Bundle();
            args.putString("tipologia", type);
            args.putString("codice", code);
            target.setArguments(args);

            FragmentManager fm = getParentFragmentManager();
            androidx.fragment.app.FragmentTransaction tx = fm.beginTransaction();
            tx.replace(R.id.frameContent, target);
            tx.addToBackStack(null);
            tx.commit();
        }
    }

    /**
     * Static, so code outside the fragment can call it with any activity. It shows a centred title
     * and message with a red "Chiudi" button, and DismissListener handles the press.
     */
    public static void showMessageDialog(FragmentActivity activity, String title, String message) {
        final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
        builder.title = title;
        builder.message = message;
        builder.titleAlignment = builder.messageAlignment = Alignment.CENTER;
        builder.backgroundColor = activity.getResources().getColor(R.color.cl_bianco);
        builder.messageColor = activity.getResources().getColor(R.color.cl_nero);
        builder.cancelable = true;
        builder.positiveText = "Chiudi";
        builder.onPositive = new DismissListener(NO_FLAGS);
        builder.setButtonColor(activity.getResources().getColor(R.color.cl_rosso));
        builder.show();
    }

    // Dates ("yyyy-MM-dd") become "weekday day month year", times ("HH.mm") become "HH:mm";
    // the raw value is remembered in the pending change.
    public static String formatDate(String dateString) {
        // Needs a non-null input, since equals is called on it. An empty value returns "" without
        // touching the pending change.
        if(dateString.equals("")){
            return "";
        }else{
            String formattedDate = "";
            // A value with exactly three "-"-separated parts takes the date path. Anything else is
            // treated as a time.
            int tokenCount = dateString.split("-").length;
            if (tokenCount == 3){
                PendingChange pendingChange = AppGlobals.pendingChange;
                if (pendingChange != null) {
                    // The raw value is stored before parsing, so it stays in the pending change
                    // even when parsing fails and null is returned.
                    pendingChange.date = dateString;
                }
                Calendar cal = Calendar.getInstance();
                Date dateObj;
                try {
                    dateObj = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();

                    return null;
                }
                cal.setTime(dateObj);
                // Weekday and month names follow the default locale. The day of month is not
                // zero-padded.
                String weekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault());
                String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.getDefault());
                int year = cal.get(Calendar.YEAR);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                formattedDate = weekDay + " " +  day + " " + month + " " +  year;
            }else {
                PendingChange pendingChange = AppGlobals.pendingChange;
                if (pendingChange != null) {
                    pendingChange.time = dateString;
                }
                // Needs at least one dot. "14.30" gives "14" and "30", joined as "14:30". A value
                // without a dot throws ArrayIndexOutOfBoundsException.
                dateString = formattedDate = dateString.split("\\.")[0] + ":" + dateString.split("\\.")[1];
            }
            return formattedDate;
        }
    }

    public PudoEditFragment() {
        this.queryBuilder = new Uri.Builder();
        this.isPickupMode = false;
    }

    /**
     * Same layout as showMessageDialog but with a black button. In pickup mode it adds an icon and
     * a second booking button handled by BookPickupCallback.
     */
    public final void showResultDialog(FragmentActivity activity, String title, String message) {
        final ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
        builder.title = title;
        builder.message = message;
        builder.titleAlignment = builder.messageAlignment = Alignment.CENTER;
        builder.backgroundColor = activity.getResources().getColor(R.color.cl_bianco);
        builder.messageColor = activity.getResources().getColor(R.color.cl_nero);
        builder.cancelable = true;
        builder.positiveText = "Chiudi";
        if (isPickupMode) {
            builder.icon = IconUtils.createIcon(activity, activity.getResources().getColor(R.color.cl_nero));
            builder.iconVisible = true;
            builder.secondButtonText = activity.getText(R.string.prenotazione_ritiro);
            builder.onSecondButton = new BookPickupCallback(this);
        }
        // The close button is handled by NavigationCallbacks, which receives this fragment.
        builder.onPositive = new NavigationCallbacks(this);
        builder.setButtonColor(activity.getResources().getColor(R.color.cl_nero));
        builder.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with AppUtils.inflater, not the inflater passed in.
        rootView = AppUtils.inflater.inflate(R.layout.layout_item_pudo, container,false);
        ((BRT_Activity_Main)getActivity()).navigationView.setVisibility(View.GONE);

        LinearLayout ln_button = rootView.findViewById(R.id.ln_button);
        rl_pudoPoint = rootView.findViewById(R.id.rl_pudoPoint);
        ln_indirizzo = rootView.findViewById(R.id.ln_indirizzo);
        ln_data = rootView.findViewById(R.id.ln_data);
        LinearLayout ln_Destinatario = rootView.findViewById(R.id.ln_destinatario);
        textView45 = rootView.findViewById(R.id.textView45);
        textView50 = rootView.findViewById(R.id.textView50);
        textView44 = rootView.findViewById(R.id.textView44);
        textView20 = rootView.findViewById(R.id.textView20);
        editTextTextPersonName5 = rootView.findViewById(R.id.editTextTextPersonName5);
        editTextTextPersonName2 = rootView.findViewById(R.id.editTextTextPersonName2);
        editTextTextPersonName4 = rootView.findViewById(R.id.editTextTextPersonName4);
        editTextTextPersonName3 = rootView.findViewById(R.id.editTextTextPersonName3);
        editTextTextPersonName = rootView.findViewById(R.id.editTextTextPersonName);
        editTextTextPersonName6 = rootView.findViewById(R.id.editTextTextPersonName6);
        editTextTextPersonName7 = rootView.findViewById(R.id.editTextTextPersonName7);
        textView32 = rootView.findViewById(R.id.textView32);
        textView33 = rootView.findViewById(R.id.textView33);
        editTextTextPersonName8 = rootView.findViewById(R.id.editTextTextPersonName8);
        editTextTextPersonName9 = rootView.findViewById(R.id.editTextTextPersonName9);
        editTextTextPersonName10 = rootView.findViewById(R.id.editTextTextPersonName10);
        textView39 = rootView.findViewById(R.id.textView39);
        textView40 = rootView.findViewById(R.id.textView40);

        try {
            // getArguments() returning null throws here and is caught, leaving mode as "".
            mode = getArguments().getString("caller", "");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Needs AppGlobals.inflightOptions to be non-null. Its current values prefill the contact
        // fields and the date and time.
        editTextTextPersonName9.setText(AppGlobals.inflightOptions.consigneeMail);
        editTextTextPersonName10.setText(AppGlobals.inflightOptions.consigneeMobile);
        // formatDate also writes the raw values into the pending change, so the next two lines repeat
        // that work. Unlike formatDate, they do not check for null and fail if it is
        // null.
        editTextTextPersonName6.setText(formatDate(AppGlobals.inflightOptions.dateDelivery));
        editTextTextPersonName7.setText(formatDate(AppGlobals.inflightOptions.timeDelivery));
        AppGlobals.pendingChange.time = AppGlobals.inflightOptions.timeDelivery;
        AppGlobals.pendingChange.date = AppGlobals.inflightOptions.dateDelivery;


        // These are separate if blocks on distinct strings, so at most one runs.
        if (mode.equals("indirizzo")){
            textView20.setText(getResources().getString(R.string.title_indirizzo_mod));
            // Address mode keeps the date section visible because submit also sends a date, time
            // and slot with the new address.
            rl_pudoPoint.setVisibility(View.GONE);
        }

        if (mode.equals("data")){
            textView20.setText(getResources().getString(R.string.title_data_mod));
            ln_indirizzo.setVisibility(View.GONE);
            rl_pudoPoint.setVisibility(View.GONE);
        }

        if (mode.equals("fermopoint")){
            textView20.setText(getResources().getString(R.string.txt_fermopoint));
            ln_indirizzo.setVisibility(View.GONE);
            ln_data.setVisibility(View.GONE);
            // Fermopoint mode needs AppGlobals.pendingChange.selectedPudo to be set before the
            // screen opens.
            textView45.setText(AppGlobals.pendingChange.selectedPudo.pointName);
            textView50.setText(AppGlobals.pendingChange.selectedPudo.address);
            textView44.setOnClickListener(new TrackingClickHandler(NO_FLAGS, this));
        }

        if (mode.equals("ritiro")){
            // Set here, before any click, so showResultDialog and the submit handler see pickup
            // mode.
            isPickupMode = true;
            textView20.setText(getResources().getString(R.string.ritiro_brt));
            ln_indirizzo.setVisibility(View.GONE);
            ln_data.setVisibility(View.GONE);
            textView45.setText(AppGlobals.inflightOptions.holdAtDepot.depot.name);
            // The depot reads as "address, zip city (province)", then three line breaks, then the
            // hold notes.
            textView50.setText(AppGlobals.inflightOptions.holdAtDepot.depot.address+ ", " + AppGlobals.inflightOptions.holdAtDepot.depot.zipCode + " " + AppGlobals.inflightOptions.holdAtDepot.depot.city + " (" + AppGlobals.inflightOptions.holdAtDepot.depot.province + ")" + "\n\n\n" + AppGlobals.inflightOptions.holdAtDepot.notes);
            textView44.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent;
                    // route from the known position when it has coordinates, else only to the depot
                    if (AppGlobals.inflightOptions != null && AppGlobals.inflightOptions.pudo != null && AppGlobals.inflightOptions.pudo.key != null && ((Destination) AppGlobals.inflightOptions.pudo.key).location != null && ((GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location).latitude != 0 && ((GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location).longitude != 0) {
                        // Both branches stop without opening anything when there is no depot to
                        // route to.
                        if (AppGlobals.inflightOptions.holdAtDepot == null || AppGlobals.inflightOptions.holdAtDepot.depot == null) {
                            return;
                        }

                        // The start point is the location's address text, not its latitude and
                        // longitude.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="  + ((GeoAddress) ((Destination) AppGlobals.inflightOptions.pudo.key).location).address + "&daddr=" + AppGlobals.inflightOptions.holdAtDepot.depot.address));
                    } else {
                        if (AppGlobals.inflightOptions.holdAtDepot == null || AppGlobals.inflightOptions.holdAtDepot.depot == null) {
                            return;
                        }

                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + AppGlobals.inflightOptions.holdAtDepot.depot.address));
                    }

                    PudoEditFragment.this.startActivity(intent);
                }
            });
        }

        // Clicking either slot clears the typed time, both on screen and in the pending change.
        // Clicking an unselected slot selects it; clicking the selected one switches to the other.
        // For example, from neither selected, two clicks on morning leave afternoon selected. Once
        // a slot is chosen, these buttons never clear both flags.
        textView32.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                editTextTextPersonName7.setText("");
                if (AppGlobals.pendingChange != null) AppGlobals.pendingChange.time = "";
                if (!morningSelected) {
                    morningSelected = true;
                    afternoonSelected = false;
                    textView32.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_rosso));
                    textView32.setTextColor(getActivity().getResources().getColor(R.color.cl_bianco));
                    textView33.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_button_inner_radius_rosso_account));
                    textView33.setTextColor(getActivity().getResources().getColor(R.color.cl_rosso));
                } else {
                    morningSelected = false;
                    afternoonSelected = true;
                    textView32.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_button_inner_radius_rosso_account));
                    textView32.setTextColor(getActivity().getResources().getColor(R.color.cl_rosso));
                    textView33.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_rosso));
                    textView33.setTextColor(getActivity().getResources().getColor(R.color.cl_bianco));
                }
            }
        });

        // Mirrors the morning handler with the roles swapped.
        textView33.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                editTextTextPersonName7.setText("");
                if (AppGlobals.pendingChange != null) AppGlobals.pendingChange.time = "";
                if (!afternoonSelected) {
                    afternoonSelected = true;
                    morningSelected = false;
                    textView33.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_rosso));
                    textView33.setTextColor(getActivity().getResources().getColor(R.color.cl_bianco));
                    textView32.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_button_inner_radius_rosso_account));
                    textView32.setTextColor(getActivity().getResources().getColor(R.color.cl_rosso));
                } else {
                    afternoonSelected = false;
                    morningSelected = true;
                    textView33.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_button_inner_radius_rosso_account));
                    textView33.setTextColor(getActivity().getResources().getColor(R.color.cl_rosso));
                    textView32.setBackgroundColor(getActivity().getResources().getColor(R.color.cl_rosso));
                    textView32.setTextColor(getActivity().getResources().getColor(R.color.cl_bianco));
                }
            }
        });

        editTextTextPersonName6.setOnClickListener(new ViewClickListener(1, this));

        editTextTextPersonName7.setOnClickListener(new TabClickHandler(NO_FLAGS, this));

        textView40.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The depot is copied before validation, so it lands in the pending change even
                // when the checks below fail.
                if (isPickupMode) {
                    AppGlobals.pendingChange.selectedDepot = AppGlobals.inflightOptions.holdAtDepot.depot;
                }
                if (editTextTextPersonName9.getText().toString().isEmpty() || !editTextTextPersonName9.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z]+")) {

                    PudoEditFragment.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.dati_errati), getActivity().getResources().getString(R.string.error_email));

                } else {
                    // A new builder is made for each click, separate from queryBuilder, which
                    // sendQuery uses.
                    Uri.Builder changeQuery = new Uri.Builder();
                    changeQuery.appendQueryParameter("brtCode", AppGlobals.inflightOptions.brtCode);
                    changeQuery.appendQueryParameter("deliveryContactMail", editTextTextPersonName9.getText().toString());
                    changeQuery.appendQueryParameter("deliveryContactMobile", editTextTextPersonName10.getText().toString());
                    changeQuery.appendQueryParameter("deliveryContactName", editTextTextPersonName8.getText().toString());
                    // The mobile field is sent both as deliveryContactMobile and as
                    // deliveryContactPhone.
                    changeQuery.appendQueryParameter("deliveryContactPhone", editTextTextPersonName10.getText().toString());
                    changeQuery.appendQueryParameter("isoLang", AppUtils.getLanguageCode().toLowerCase());


                    // Each mode calls sendQuery with its own option code and then submitRequest.
                    // Both run asynchronously, and their replies are not ordered with respect to
                    // each other.
                    if (mode.equals("fermopoint")) {
                        if (checkNameErrors() == null) {
                            changeQuery.appendQueryParameter("optionSelected", "Pudo");
                            changeQuery.appendQueryParameter("pudo.pudoId", "");
                            // pudoId is sent empty, and the chosen point's id goes in
                            // pudoIdRequired.
                            changeQuery.appendQueryParameter("pudo.pudoIdRequired", AppGlobals.pendingChange.selectedPudo.pudoId);

                            String fullQuery = changeQuery.build().toString();
                            sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "1", false, AppGlobals.pendingChange.selectedPudo.pudoId);
                            submitRequest(fullQuery);
                        } else {
                            PudoEditFragment.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.dati_errati), checkNameErrors());
                        }
                    }
                    if (mode.equals("ritiro")) {
                        if (checkNameErrors() == null) {
                            changeQuery.appendQueryParameter("optionSelected", "HoldAtDepot");

                            String fullQuery = changeQuery.build().toString();
                            // The depot's branchId is passed to sendQuery, which sends it as
                            // IDFiliale for option "2".
                            sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "2", false, AppGlobals.inflightOptions.holdAtDepot.depot.branchId);
                            submitRequest(fullQuery);
                        } else {
                            PudoEditFragment.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.dati_errati), checkNameErrors());
                        }
                    }
                    if (mode.equals("data")) {
                        if (checkDateErrors() == null) {
                            changeQuery.appendQueryParameter("optionSelected", "Appointment");
                            changeQuery.appendQueryParameter("otherDay.afternoonRequired", (afternoonSelected ? "true" : "false"));
                            changeQuery.appendQueryParameter("otherDay.dateRequired", AppGlobals.pendingChange.getRequiredDate());
                            changeQuery.appendQueryParameter("otherDay.morningRequired", (morningSelected ? "true" : "false"));
                            // Choosing a slot clears pendingChange.time, so with a slot selected
                            // this parameter is sent as "".
                            changeQuery.appendQueryParameter("otherDay.timeRequired", AppGlobals.pendingChange.time);

                            sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "3", false, "");
                            String fullQuery = changeQuery.build().toString();
                            submitRequest(fullQuery);
                        } else {
                            PudoEditFragment.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.dati_errati), checkDateErrors());
                        }

                    }
                    if (mode.equals("indirizzo")) {
                        if (checkAddressErrors() == null) {
                            changeQuery.appendQueryParameter("optionSelected", "OtherAddress");
                            changeQuery.appendQueryParameter("otherAddress.consigneeAddress", editTextTextPersonName2.getText().toString());
                            changeQuery.appendQueryParameter("otherAddress.consigneeAfternoonRequired", (afternoonSelected ? "true" : "false"));
                            // The city is upper-cased, while the other address fields are sent as
                            // typed.
                            changeQuery.appendQueryParameter("otherAddress.consigneeCity", editTextTextPersonName.getText().toString().toUpperCase());
                            changeQuery.appendQueryParameter("otherAddress.consigneeDateRequired", AppGlobals.pendingChange.getRequiredDate());
                            changeQuery.appendQueryParameter("otherAddress.consigneeMorningRequired", (morningSelected ? "true" : "false"));
                            changeQuery.appendQueryParameter("otherAddress.consigneeName", editTextTextPersonName5.getText().toString());
                            changeQuery.appendQueryParameter("otherAddress.consigneeTimeRequired", AppGlobals.pendingChange.time);
                            changeQuery.appendQueryParameter("otherAddress.consigneeTown", editTextTextPersonName3.getText().toString());
                            changeQuery.appendQueryParameter("otherAddress.consigneeZipCode", editTextTextPersonName4.getText().toString());
                            String fullQuery = changeQuery.build().toString();
                            sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "4", false, "");
                            submitRequest(fullQuery);
                        } else {
                            PudoEditFragment.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.dati_errati), checkAddressErrors());
                        }
                    }
                }
            }

        });
        // Sends a reset query for the current mode with no id, then goes back. With no known mode
        // it only goes back.
        textView39.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(mode.equals("fermopoint")) {
                    sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "1", true, "");
                }
                if(mode.equals("ritiro")) {
                    sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "2", true, "");
                }
                if(mode.equals("data")) {
                    sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "3", true, "");
                }
                if(mode.equals("indirizzo")) {
                    sendQuery(AppGlobals.inflightOptions.brtCode, AppUtils.generateRandomId(), "4", true, "");
                }
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * Shows the spinner, which SendRequestTask hides. If the version check ends in
     * onNoUpdateNeeded, the spinner is hidden and a toast appears.
     */
    public final void submitRequest(String requestUrl) {
        ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);

        // With a live session the request goes out at once. Otherwise it waits for the version
        // check, and only onVersionJsonReceived sends it.
        if (!AppUtils.isSessionExpired()) {
            new SendRequestTask(requestUrl).execute();
        } else {
            String requestId = AppUtils.generateRandomId();
            new VersionCheckTask(requestId, new UpdateCheckCallback() {
                @Override
                public final void onVersionJsonReceived(String json) {
                    new SendRequestTask(requestUrl).execute();
                }

                @Override
                public final void onNoUpdateNeeded() {
                    ((BRT_Activity_Main) getActivity()).getSpinnerLayout().setVisibility(View.GONE);
                    Toast.makeText(AppUtils.appContext, getActivity().getResources().getString(R.string.title_error_mod_gestione), Toast.LENGTH_LONG).show();
                }
            }).execute();
        }
    }

    /**
     * Checks run in order, and the first failing one's message is returned: date, then time, then
     * contact fields. null means valid.
     */
    public final String checkDateErrors() {

        if (editTextTextPersonName6.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_date);
        }else if (editTextTextPersonName7.getText().toString().isEmpty()&&(!morningSelected&&!afternoonSelected)){
            return getActivity().getResources().getString(R.string.error_time);
        }else if (checkNameErrors() != null){
            return checkNameErrors();
        }else{
            return null;
        }
    }

    /**
     * Fields are checked in the order name, mobile, mail, and the first empty one is reported. It
     * only tests for emptiness; the mail format is checked by the submit handler.
     */
    public final String checkNameErrors() {

        if (editTextTextPersonName8.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_name);
        }
        else if (editTextTextPersonName10.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_consigneeMobile);
        }
        else if (editTextTextPersonName9.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_consigneeMail);
        }
        else{
            return null;
        }
    }



    /**
     * Address fields are checked first, then date and time by the same rule as checkDateErrors,
     * then the contact fields.
     */
    public final String checkAddressErrors() {

        if (editTextTextPersonName5.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_addressNominativo);
        }else if (editTextTextPersonName2.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_addressVia);
        }else if (editTextTextPersonName4.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_addressCap);
        }else if (editTextTextPersonName3.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_addressLocalita);
        }else if (editTextTextPersonName.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_addressProvincia);
        }else if (editTextTextPersonName6.getText().toString().isEmpty()){
            return getActivity().getResources().getString(R.string.error_date);
        }else if (editTextTextPersonName7.getText().toString().isEmpty()&&(!morningSelected&&!afternoonSelected)){
            return getActivity().getResources().getString(R.string.error_time);
        }else if (checkNameErrors() != null){
            return checkNameErrors();
        }else{
            return null;
        }
    }

    /**
     * Rebuilds queryBuilder from scratch. The requestId goes out as sessionId, while the version
     * check gets a separate random id.
     */
    public final void sendQuery(String brtCode, String requestId, String option, boolean isReset, String pudoId) {
        queryBuilder.clearQuery();
        queryBuilder.appendQueryParameter("OP", "B");
        queryBuilder.appendQueryParameter("CD", brtCode);
        queryBuilder.appendQueryParameter("S", "");
        queryBuilder.appendQueryParameter("sessionId", requestId);
        queryBuilder.appendQueryParameter("OS", "Android");
        queryBuilder.appendQueryParameter("Device", Build.MODEL);
        queryBuilder.appendQueryParameter("V", AppUtils.getAppVersion());
        queryBuilder.appendQueryParameter("opzioni", option);
        queryBuilder.appendQueryParameter("btnOption", "1");
        // Exactly one of btnNext or btnReset is sent, chosen by isReset.
        String str = "btnNext";
        if (isReset) {
            str = "btnReset";
        }
        queryBuilder.appendQueryParameter(str, "1");
        // The id is sent only on a forward step: as IDFiliale for option "2" and as newPudoId for
        // option "1". Options "3" and "4" and resets send no id.
        if (option.equals("2") && !isReset) {
            queryBuilder.appendQueryParameter("IDFiliale", pudoId);
        }
        if (option.equals("1") && !isReset) {
            queryBuilder.appendQueryParameter("newPudoId", pudoId);
        }
        // ConfirmRequestCallback receives this fragment, whose queryBuilder holds the parameters
        // just built.
        new VersionCheckTask(AppUtils.generateRandomId(), new ConfirmRequestCallback(this)).execute();
    }

}
