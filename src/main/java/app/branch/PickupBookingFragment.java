/*
 * Drives the pickup booking form. The date field opens the date picker, whose dismissal fills
 * dayHours for the chosen day. The time field then opens TimeSlotDialog over those hours. Confirm
 * checks the inputs and runs SaveBookingTask, and the cancel path runs CancelBookingTask. Both
 * tasks show the main activity's spinner before they start and hide it when they finish. Both read
 * the reply's "data.esito" flag. On success they call showMessage, which clears AppGlobals.booking
 * and offers a way back to ShipmentFragment.
 */
package app.branch;

import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.ApiClient;
import app.model.BookingResponse;
import app.tracking.ShipmentFragment;
import app.tracking.TabClickHandler;
import app.toast.ToastUtils;
import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import app.xml.JsonException;
import app.xml.XmlNode;
import app.dialog.Alignment;
import app.dialog.ConfirmDialog;

import java.util.ArrayList;

/**
 * Screen for booking a pickup at the branch held in AppGlobals.pickupSlots; when
 * AppGlobals.booking already holds a booking it prefills the form and offers cancellation.
 */
public final class PickupBookingFragment extends androidx.fragment.app.Fragment
{
   /**
    * Set by DateClickListener when the picker opens. DateDismissListener reads it back for the
    * chosen index and date.
    */
   public DateListDialog dateDialog;
   public EditText nameEdit;
   public EditText surnameEdit;
   public EditText emailEdit;
   public TextView dateText;
   public TextView timeText;
   public TextView cancelButtonText;
   public TextView confirmButton;
   public TextView branchNameText;
   public TextView branchAddressText;
   public TextView branchCityText;
   public TextView branchPhoneText;
   public TextView cancelLabel;
   public TextView cancelDetail;
   public ImageView headerImage;
   public View rootView;
   /**
    * Null means no date has been picked. An empty list means a date was picked but has no hours.
    * DateClickListener resets it and DateDismissListener fills it.
    */
   public ArrayList<String> dayHours;
   public static final int DEFAULT_VALUE = 0;

   /**
    * Asks the server to cancel the stored booking by its confirmation code at the given branch
    * path. As an inner class it needs a fragment instance, so CancelConfirmListener creates it
    * with fragment.new.
    */
   public final class CancelBookingTask extends AsyncTask
   {
      public final String action;
      public final String bookingPath;
      public final String apiToken;
      public final String confirmationCode;

      /**
       * Returns null when there is no network or when the call throws a RuntimeException.
       * onPostExecute reports both cases as a failed cancellation.
       */
      @Override
      public final Object doInBackground(Object[] params)
      {
         String response = null;
         try
         {
            if (AppUtils.isNetworkAvailable())
            {
               response = ApiClient.confirmPickup(action, bookingPath, apiToken, confirmationCode);
            }
         }
         catch (RuntimeException e)
         {
         }
         return response;
      }

      /**
       * Runs on the UI thread after the call. It hides the spinner the caller showed before
       * execute().
       */
      @Override
      public final void onPostExecute(Object result)
      {
         String jsonResponse = (String)result;
         super.onPostExecute(jsonResponse);
         ((BRT_Activity_Main)PickupBookingFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
         // A null result means the request was never sent or it failed.
         if (jsonResponse != null)
         {
            XmlNode root = null;
            // An unparseable reply leaves root null and is reported like a refusal.
            try { root = new XmlNode(jsonResponse); } catch (JsonException e) { ToastUtils.show(PickupBookingFragment.this.getActivity(), "", "Prenotazione non annullata, si prega di riprovare"); }
            if (root != null)
            {
               XmlNode data = root.getObject("data");
               if (data != null)
               {
                  // A reply that parses but has no "data" object shows neither success nor
                  // failure. Only the spinner is hidden.
                  boolean success = data.getBoolean("esito");
                  if (success)
                  {
                     showMessage("", "Prenotazione annullata con successo");
                  }
                  else
                  {
                     ToastUtils.show(PickupBookingFragment.this.getActivity(), "", "Prenotazione non annullata, si prega di riprovare");
                  }
               }
            }
         }
         else
         {
            ToastUtils.show(PickupBookingFragment.this.getActivity(), "", "Prenotazione non annullata, si prega di riprovare");
         }
      }

      /**
       * The action name is fixed here. The path and the confirmation code come from the caller.
       */
      public CancelBookingTask(String bookingPath, String confirmationCode)
      {
         this.action = "annullaPrenotazione";
         this.bookingPath = bookingPath;
         this.apiToken = "YOUR_API_KEY";
         this.confirmationCode = confirmationCode;
      }
   }

   /**
    * Clears the stored booking before showing the dialog. A later visit to this screen then opens
    * with an empty form and the cancel details hidden. Both the save and the cancel tasks call
    * this on success.
    */
   public final void showMessage(String title, String message)
   {
      // the stored booking is cleared before the result is shown
      AppGlobals.booking = null;
      Context context = getActivity();
      ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(context);
      builder.message = message;
      // With an empty title the builder keeps its own title.
      if (!title.isEmpty()) builder.title = title;
      Alignment center = Alignment.CENTER;
      builder.titleAlignment = center;
      builder.messageAlignment = center;
      builder.buttonsAlignment = center;
      builder.backgroundColor = context.getResources().getColor(R.color.cl_bianco);
      builder.messageColor = context.getResources().getColor(R.color.cl_nero);
      builder.positiveText = getActivity().getResources().getString(R.string.close);
      builder.setButtonColor(context.getResources().getColor(R.color.cl_nero));
      // Closing the message replaces the content frame with ShipmentFragment and adds the change
      // to the back stack.
      builder.onPositive = new ConfirmDialog.ConfirmListener()
      {
         @Override
         public final void onConfirm(ConfirmDialog dialog)
         {
            dialog.dismiss();
            ShipmentFragment fragment = new ShipmentFragment();
            androidx.fragment.app.FragmentManager fm = PickupBookingFragment.this.getActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.frameContent, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
         }
      };
      builder.show();
   }

   /**
    * Sends a new booking with the name, surname, email, date and time slot to the branch path. If
    * the reply reports success, it builds a summary message from the reservation the server
    * returns.
    */
   public final class SaveBookingTask extends AsyncTask
   {
      public final String action;
      public final String bookingPath;
      public final String apiToken;
      public final String name;
      public final String surname;
      public final String email;
      public final String date;
      public final String timeSlot;

      /**
       * Like the cancel task, it returns null when offline or when the call throws a
       * RuntimeException. onPostExecute turns that into the "Errore in fase di prenotazione"
       * toast.
       */
      @Override
      public final Object doInBackground(Object[] params)
      {
         String response = null;
         try
         {
            if (AppUtils.isNetworkAvailable())
            {
               response = ApiClient.submitBooking(action, bookingPath, apiToken, name, surname, email, date, timeSlot);
            }
         }
         catch (RuntimeException e)
         {
         }
         return response;
      }

      @Override
      public final void onPostExecute(Object result)
      {
         String jsonResponse = (String)result;
         super.onPostExecute(jsonResponse);
         ((BRT_Activity_Main)PickupBookingFragment.this.getActivity()).getSpinnerLayout().setVisibility(View.GONE);
         if (jsonResponse != null)
         {
            XmlNode root = null;
            try { root = new XmlNode(jsonResponse); } catch (JsonException e) { ToastUtils.show(PickupBookingFragment.this.getActivity(), "", "Errore in fase di prenotazione"); }
            if (root != null)
            {
               XmlNode data = root.getObject("data");
               if (data != null)
               {
                  boolean success = data.getBoolean("esito");
                  if (success)
                  {
                     // When esito is true the code expects a "prenotazione" object. The summary is
                     // built from the server's copy of the fields, not from the form.
                     XmlNode reservation = data.getObject("prenotazione");
                     String bookingDate = reservation.getString("DataPrenotazione");
                     String confirmationCode = reservation.getString("CodiceConferma");
                     String slotLowerBound = reservation.getString("FasciaLB");
                     String slotUpperBound = reservation.getString("FasciaUB");
                     StringBuilder msg = new StringBuilder();
                     msg.append("Riepilogo informazioni ");
                     msg.append("\nNome : ").append(reservation.getString("Nome"));
                     msg.append("\nCognome : ").append(reservation.getString("Cognome"));
                     msg.append("\nEmail : ").append(reservation.getString("Email"));
                     msg.append("\nData consegna richiesta : ").append(AppUtils.formatDate(bookingDate, "yyyy-MM-dd", "-"));
                     msg.append("\nPreferenza di orario : ").append(slotLowerBound).append(" - ").append(slotUpperBound);
                     msg.append("\n Codice conferma :").append(confirmationCode);
                     msg.append("\n\n A breve verrà inviata un email all'indirizzo indicato.");
                     // showMessage sets AppGlobals.booking to null here too, so the new booking is
                     // not kept in that global by this path.
                     showMessage("Prenotazione avvenuta con successo", msg.toString());
                  }
                  else
                  {
                     ToastUtils.show(PickupBookingFragment.this.getActivity(), "", "Errore in fase di prenotazione");
                  }
               }
            }
         }
         else
         {
            ToastUtils.show(PickupBookingFragment.this.getActivity(), "", "Errore in fase di prenotazione");
         }
      }

      /**
       * date and timeSlot hold the text shown in dateText and timeText, sent exactly as displayed.
       */
      public SaveBookingTask(String bookingPath, String name, String surname, String email, String date, String timeSlot)
      {
         this.action = "salvaPrenotazione";
         this.bookingPath = bookingPath;
         this.apiToken = "YOUR_API_KEY";
         this.name = name;
         this.surname = surname;
         this.email = email;
         this.date = date;
         this.timeSlot = timeSlot;
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflates through the shared inflater with no parent, so the root layout's own layout
      // parameters are not applied against the container.
      rootView = AppUtils.inflater.inflate(R.layout.layout_prenota_ritiro, null);

      ((BRT_Activity_Main)getActivity()).navigationView.setVisibility(View.GONE);

      headerImage = (ImageView)rootView.findViewById(R.id.imageView21);
      nameEdit = (EditText)rootView.findViewById(R.id.edt_nome);
      surnameEdit = (EditText)rootView.findViewById(R.id.edt_cognome);
      emailEdit = (EditText)rootView.findViewById(R.id.edt_email);
      branchNameText = (TextView)rootView.findViewById(R.id.textView57);
      branchAddressText = (TextView)rootView.findViewById(R.id.textView58);
      branchCityText = (TextView)rootView.findViewById(R.id.textView59);
      branchPhoneText = (TextView)rootView.findViewById(R.id.textView60);
      cancelLabel = (TextView)rootView.findViewById(R.id.textView61);
      cancelDetail = (TextView)rootView.findViewById(R.id.textView63);
      dateText = (TextView)rootView.findViewById(R.id.txt_data_spinner);
      timeText = (TextView)rootView.findViewById(R.id.txt_orario_spinner);
      cancelButtonText = (TextView)rootView.findViewById(R.id.textView55);
      confirmButton = (TextView)rootView.findViewById(R.id.textView56);

      // The fragment must be created with an arguments Bundle. "tipologia" and "codice" become the
      // last two path segments of the booking URL for both save and cancel.
      Bundle args = this.getArguments();
      String type = args.getString("tipologia");
      String code = args.getString("codice");

      // Without pickup slots the branch fields stay at their layout defaults.
      if (AppGlobals.pickupSlots != null)
      {
         branchNameText.setText(AppGlobals.pickupSlots.branch.name);
         branchAddressText.setText(AppGlobals.pickupSlots.branch.address);
         branchCityText.setText(AppGlobals.pickupSlots.branch.city + "-" + AppGlobals.pickupSlots.branch.province);
         branchPhoneText.setText("Tel : " + AppGlobals.pickupSlots.branch.phone);
      }

      // Both cancellation views start hidden and are shown only when a stored booking exists.
      cancelLabel.setVisibility(View.GONE);
      cancelDetail.setVisibility(View.GONE);
      // an existing booking is shown and can be cancelled
      if (AppGlobals.booking != null && AppGlobals.booking.booking != null)
      {
         cancelLabel.setVisibility(View.VISIBLE);
         cancelDetail.setVisibility(View.VISIBLE);
         cancelDetail.setText(AppGlobals.booking.booking.confirmationCode);
         nameEdit.setText(AppGlobals.booking.booking.firstName);
         surnameEdit.setText(AppGlobals.booking.booking.lastName);
         emailEdit.setText(AppGlobals.booking.booking.email);
         // Keeps the text before the first space of the stored booking date. For example, a value
         // "A B" becomes "A" before it is reformatted.
         String datePart = AppGlobals.booking.booking.bookingDate.split(" ")[0];
         dateText.setText(AppUtils.reformatDate(datePart));
         String slotStart = BookingResponse.stripSeconds(AppGlobals.booking.booking.slotStart);
         String slotEnd = BookingResponse.stripSeconds(AppGlobals.booking.booking.slotEnd);
         timeText.setText(slotStart + "-" + slotEnd);
         // Relabels the same button. Its click listener is set further down whether or not a
         // booking exists.
         cancelButtonText.setText(getActivity().getResources().getString(R.string.annullaprenotazione));
      }

      dateText.setOnClickListener(new DateClickListener(this));
      timeText.setOnClickListener(new View.OnClickListener()
      {
         public final void onClick(View view)
         {
            // There are three cases. With no date picked it asks for a date. With hours available
            // it opens the picker. With an empty hours list it reports that no times are
            // available.
            if (dayHours == null)
            {
               ToastUtils.show(getActivity(), "", "Data non selezionata");
            }
            else if (!dayHours.isEmpty())
            {
               TimeSlotDialog timeDialog = new TimeSlotDialog();
               timeDialog.times = dayHours;
               timeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
               // The listener is set after show(). It is only read when the dialog is dismissed.
               timeDialog.show(getActivity().getSupportFragmentManager(), "fasceDateDialog");
               timeDialog.dismissListener = new DialogInterface.OnDismissListener()
               {
                  public final void onDismiss(DialogInterface dialogInterface)
	              {
                     // If the dialog is closed without a choice, selectedTime is null and the
                     // field shows empty text. Confirm then flags the missing time slot.
                     timeText.setText(timeDialog.selectedTime);
                  }
               };
            }
            else
            {
               ToastUtils.show(getActivity(), "", "Orari non disponibili");
            }
         }
      });

      // Every missing field adds its own line to one message. For example, an empty email and date
      // give " Devi inserire una email\n Devi indicare una data\n" in a single toast.
      confirmButton.setOnClickListener(new View.OnClickListener()
      {
         public final void onClick(View view)
         {
            String errorMessage = "";
            boolean isValid = true;
            if (emailEdit.getText().toString().isEmpty())
            {
               errorMessage = " Devi inserire una email\n";
            }
            if (nameEdit.getText().toString().isEmpty())
            {
               errorMessage = errorMessage.concat(" Devi inserire il nome\n");
            }
            if (surnameEdit.getText().toString().isEmpty())
            {
               errorMessage = errorMessage + " Devi inserire il cognome\n";
            }
            if (timeText.getText().toString().isEmpty())
            {
               errorMessage = errorMessage + " Devi indicare una fascia oraria\n";
            }
            if (dateText.getText().toString().isEmpty())
            {
               errorMessage = errorMessage + " Devi indicare una data\n";
            }
            if (!errorMessage.isEmpty())
            {
               isValid = false;
               ToastUtils.show(getActivity(), "Dati non corretti", errorMessage);
            }
            if (isValid)
            {
               ((BRT_Activity_Main)getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
               // The spinner is shown before the task starts, and the task's onPostExecute hides
               // it. The URL is the base booking URL plus "/type/code" from the arguments.
               new SaveBookingTask(AppGlobals.prenotaRitiroUrl + "/" + type + "/" + code, nameEdit.getText().toString(), surnameEdit.getText().toString(), emailEdit.getText().toString(), dateText.getText().toString(), timeText.getText().toString()).execute();
            }
         }
      });
      headerImage.setOnClickListener(new TabClickHandler(2, this));

      // The cancel button gets the same type and code used for the save URL.
      cancelButtonText.setOnClickListener(new CancelBookingClickListener(this, type, code));

      return rootView;
   }

   /**
    * A public no-argument constructor lets the framework re-create the fragment. State arrives
    * through the arguments Bundle and AppGlobals.
    */
   public PickupBookingFragment()
   {
   }
}
