/*
 * Drives the pickup booking screen through its UI against the carrier server. The tests cover
 * reaching the form from a shipment's detail, picking a day and a time slot, validating and saving
 * a booking, opening a stored booking and cancelling it, and cancelling with nothing booked. Each
 * test starts on the main screen from ScreenTest. Outcomes are checked both on screen and in the
 * server's bookings map.
 */
package app.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gecod.bartolini.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.ScreenTest;
import app.StandIn;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.tracking.PudoEditFragment;
import app.tracking.ShipmentDetailFragment;
import app.tracking.ShipmentFragment;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends ScreenTest {
    /**
     * The shipment every test searches. The server keys its booking for it as "B/" + CODE.
     */
    static final String CODE = "0123456789012345678";
    @Before
    public void signedOut() {
        AppGlobals.booking = null;
        AppGlobals.pickupSlots = null;
    }

    /** The booking form as the hold-at-depot result opens it. */
    PickupBookingFragment newBookingForm() throws Exception {
        // Opens the detail for CODE and taps its branchPickupLayout row, which leads to
        // PudoEditFragment.
        detail(CODE).branchPickupLayout.performClick();
        StandIn.await(() -> current() instanceof PudoEditFragment);
        PudoEditFragment form = (PudoEditFragment) current();
        // The name is filled in before textView40 is tapped. The test then waits for the dialog
        // that tap shows and presses its neutral button, after which the booking form is expected.
        form.editTextTextPersonName8.setText("Mario Rossi");
        form.textView40.performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandIn.await(() -> current() instanceof PickupBookingFragment);
        return (PickupBookingFragment) current();
    }

    /**
     * Reads the message of the most recent dialog. It throws NullPointerException if no dialog has
     * been shown yet.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aNewBookingPicksADayAndASlotAndIsSaved() throws Exception {
        PickupBookingFragment booking = newBookingForm();
        assertEquals("Filiale di Milano", booking.branchNameText.getText().toString());
        assertEquals("Via Roma 10", booking.branchAddressText.getText().toString());

        // Checks that a time cannot be chosen before a date: the tap yields only the toast and
        // opens no slot dialog.
        booking.timeText.performClick();
        assertEquals("Data non selezionata", ShadowToast.getTextOfLatestToast());
        booking.dateText.performClick();
        StandIn.await(() -> booking.dateDialog != null && booking.dateDialog.getView() != null);
        // Five days come from the server. Index 1 is scrolled into view first, because
        // RecyclerView only has a view holder for laid-out positions.
        assertEquals(5, booking.dateDialog.dates.size());
        String day = booking.dateDialog.dates.get(1).date;
        booking.dateDialog.datesList.scrollToPosition(1);
        StandIn.await(() -> booking.dateDialog.datesList.findViewHolderForAdapterPosition(1) != null);
        booking.dateDialog.datesList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_title).performClick();
        // Lets the click's effects run before the field is read. The raw date from the list is
        // shown reformatted by AppUtils.reformatDate.
        StandIn.await(() -> true);
        assertEquals(AppUtils.reformatDate(day), booking.dateText.getText().toString());

        booking.timeText.performClick();
        // The slot dialog is reached by its fragment tag "fasceDateDialog". Its list is only
        // usable once its view exists, hence the second wait.
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("fasceDateDialog") instanceof TimeSlotDialog);
        TimeSlotDialog slots = (TimeSlotDialog) main.getSupportFragmentManager().findFragmentByTag("fasceDateDialog");
        StandIn.await(() -> slots.getView() != null);
        slots.timesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_title).performClick();
        StandIn.await(() -> true);
        assertEquals("09:00-12:00", booking.timeText.getText().toString());

        // The first confirm has no name, surname or email and is rejected with a toast about the
        // email. The second confirm has all three filled in.
        booking.confirmButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Devi inserire una email"));
        booking.nameEdit.setText("Mario");
        booking.surnameEdit.setText("Rossi");
        booking.emailEdit.setText("mario.rossi@mail.example");
        booking.confirmButton.performClick();
        // Waits for both the stored booking and the hidden spinner, so the result dialog exists
        // before it is read.
        StandIn.await(() -> server.bookings.containsKey("B/" + CODE) && main.getSpinnerLayout().getVisibility() == View.GONE);
        JSONObject saved = server.bookings.get("B/" + CODE);
        // The server receives the raw date from the list, not the reformatted text shown in
        // dateText.
        assertEquals(day, saved.getString("DataPrenotazione"));
        // The success dialog quotes the confirmation code the server generated for this booking.
        assertTrue(dialogText().contains("Codice conferma :" + saved.getString("CodiceConferma")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog returns to the shipment search tab.
        StandIn.await(() -> current() instanceof ShipmentFragment);
    }

    @Test
    public void aStoredBookingOpensFromTheDetailAndIsCancelledAfterConfirming() throws Exception {
        // Tomorrow in yyyy-MM-dd, so the seeded booking always lies after the day the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY).format(tomorrow.getTime());
        // Seeds the server directly under the same key the form would use, with the fields a saved
        // booking holds.
        server.bookings.put("B/" + CODE, new JSONObject().put("Nome", "Mario").put("Cognome", "Rossi").put("Email", "m@mail.example")
                .put("DataPrenotazione", date).put("FasciaLB", "09:00:00").put("FasciaUB", "12:00:00").put("CodiceConferma", "123456"));

        ShipmentDetailFragment detail = detail(CODE);
        // With a booking on the server, the detail shows modLayout, which opens the form filled
        // with that booking.
        assertEquals(View.VISIBLE, detail.modLayout.getVisibility());
        detail.modLayout.performClick();
        StandIn.await(() -> current() instanceof PickupBookingFragment);
        PickupBookingFragment booking = (PickupBookingFragment) current();
        assertEquals("Filiale di Milano", booking.branchNameText.getText().toString());
        // cancelDetail holds the confirmation code. The slot text joins FasciaLB 09:00:00 and
        // FasciaUB 12:00:00 without seconds, giving 09:00-12:00.
        assertEquals("123456", booking.cancelDetail.getText().toString());
        assertEquals("09:00-12:00", booking.timeText.getText().toString());

        // Cancelling first asks for confirmation with testo_annulla_prenotazione. Only its
        // positive button leads to the key disappearing from the server.
        booking.cancelButtonText.performClick();
        assertEquals(main.getString(R.string.testo_annulla_prenotazione), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> !server.bookings.containsKey("B/" + CODE) && main.getSpinnerLayout().getVisibility() == View.GONE);
        assertEquals("Prenotazione annullata con successo", dialogText());
    }

    @Test
    public void withoutABookingCancelGoesBackToTheSearch() throws Exception {
        // With nothing booked, the cancel control just navigates back to the search tab, with no
        // confirmation dialog in between.
        PickupBookingFragment booking = newBookingForm();
        booking.cancelButtonText.performClick();
        StandIn.await(() -> current() instanceof ShipmentFragment);
    }
}
