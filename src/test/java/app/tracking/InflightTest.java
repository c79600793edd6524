/*
 * Tests the forms that change a shipment in transit: a new address, a new date and time, a pickup
 * point, and holding at the depot, plus failures and cancelling. Before each test detail(CODE)
 * opens the shipment detail. open taps one of its rows and waits for a PudoEditFragment, whose
 * mode field tells which form it shows. confirm presses textView40 and returns the message of the
 * dialog that follows, and closeDialog presses that dialog's positive button. What the form sent
 * is read back from server.changes, keyed by shipment code, and from the last entry of
 * server.logs.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gecod.bartolini.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.ScreenTest;
import app.StandIn;
import app.brt.AppGlobals;
import app.branch.BranchMapFragment;
import app.branch.PickupBookingFragment;
import app.branch.PudoDetailFragment;
import app.picker.FilterDialog;

@RunWith(RobolectricTestRunner.class)
public class InflightTest extends ScreenTest {
    /**
     * The shipment code that every test opens and that server.changes is keyed by.
     */
    static final String CODE = "0123456789012345678";
    @Before
    public void openDetail() throws Exception {
        detail(CODE);
    }

    PudoEditFragment open(View row) throws Exception {
        row.performClick();
        StandIn.await(() -> current() instanceof PudoEditFragment);
        return (PudoEditFragment) current();
    }

    /** Presses confirm and returns the text of the dialog it shows. */
    String confirm(PudoEditFragment form) throws Exception {
        form.textView40.performClick();
        // Both conditions are needed: the spinner must be hidden and a dialog must be showing.
        // This covers local validation messages as well as replies from the server.
        StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        return text;
    }

    /**
     * Always acts on the most recent dialog, so it must follow the confirm whose dialog it closes.
     */
    static void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the row of a picker dialog, which closes it. */
    void pick(String tag, int row) throws Exception {
        // Waits for the picker in the support fragment manager, then clicks the row on its
        // ListView through the Robolectric shadow.
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        FilterDialog picker = (FilterDialog) main.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = (ListView) picker.getView();
        shadowOf(list).performItemClick(row);
        StandIn.await(() -> true);
    }

    @Test
    public void newAddressIsCheckedFieldByFieldThenAppliedOnTheStandIn() throws Exception {
        ShipmentDetailFragment detail = (ShipmentDetailFragment) current();
        PudoEditFragment form = open(detail.modifyAddressLayout);
        // The address row opens the form in the indirizzo mode.
        assertEquals("indirizzo", form.mode);
        // fields[i] is the field whose emptiness yields errors[i]. Each confirm reports the first
        // empty field, so filling field i makes the next confirm report error i+1: the first
        // confirm shows error_addressNominativo and the last one error_name.
        TextView[] fields = {form.editTextTextPersonName5, form.editTextTextPersonName2, form.editTextTextPersonName4,
                form.editTextTextPersonName3, form.editTextTextPersonName, form.editTextTextPersonName8};
        int[] errors = {R.string.error_addressNominativo, R.string.error_addressVia, R.string.error_addressCap,
                R.string.error_addressLocalita, R.string.error_addressProvincia, R.string.error_name};
        String[] values = {"Mario Rossi", "Via Verdi 1", "20122", "Milano", "MI", "Mario Rossi"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(main.getString(errors[i]), confirm(form));
            closeDialog();
            fields[i].setText(values[i]);
        }
        // With every required field filled, a malformed email is the only error left.
        form.editTextTextPersonName9.setText("non-una-mail");
        assertEquals(main.getString(R.string.error_email), confirm(form));
        closeDialog();
        form.editTextTextPersonName9.setText("mario.rossi@mail.example");

        String done = confirm(form);
        // The success message names the shipment code.
        assertEquals("La richiesta per la spedizione " + CODE + " è stata registrata", done);
        Map<String, String> change = server.changes.get(CODE);
        // The address goes out as OtherAddress, with the town in consigneeTown, the province in
        // consigneeCity and the street in consigneeAddress; the last usage log carries opzioni 4.
        assertEquals("OtherAddress", change.get("optionSelected"));
        assertEquals("Milano", change.get("otherAddress.consigneeTown"));
        assertEquals("MI", change.get("otherAddress.consigneeCity"));
        assertEquals("Via Verdi 1", change.get("otherAddress.consigneeAddress"));
        assertEquals("4", server.logs.get(server.logs.size() - 1).get("opzioni"));

        // Closing the success dialog leads back to the shipments tab.
        closeDialog();
        StandIn.await(() -> current() instanceof ShipmentFragment);
    }

    @Test
    public void newDateAndTimeArePickedAndSent() throws Exception {
        PudoEditFragment form = open(((ShipmentDetailFragment) current()).modifyDateLayout);
        // The date row opens the form in the data mode.
        assertEquals("data", form.mode);
        form.editTextTextPersonName6.performClick();
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("filtermovimenti") != null);
        FilterDialog dates = (FilterDialog) main.getSupportFragmentManager().findFragmentByTag("filtermovimenti");
        // The raw choice is read before picking, because the field shows formatDate of it while
        // the server receives the raw value.
        String day = dates.choices().get(2);
        pick("filtermovimenti", 2);
        assertEquals(PudoEditFragment.formatDate(day), form.editTextTextPersonName6.getText().toString());

        form.editTextTextPersonName7.performClick();
        // The time field uses a picker with the same tag; row 3 fills in 11:00.
        pick("filtermovimenti", 3);
        assertEquals("11:00", form.editTextTextPersonName7.getText().toString());
        // textView33 switches the slot to the afternoon and clears the chosen time, and a second
        // press switches back to the morning.
        form.textView33.performClick();
        assertTrue(form.afternoonSelected);
        assertEquals("", form.editTextTextPersonName7.getText().toString());
        form.textView33.performClick();
        assertTrue(form.morningSelected);

        form.editTextTextPersonName8.setText("Mario Rossi");
        confirm(form);
        Map<String, String> change = server.changes.get(CODE);
        assertEquals("Appointment", change.get("optionSelected"));
        assertEquals(day, change.get("otherDay.dateRequired"));
        // The server receives the raw day and a morningRequired flag of true.
        assertEquals("true", change.get("otherDay.morningRequired"));
    }

    @Test
    public void pickupPointIsShownDirectedToAndSent() throws Exception {
        ((ShipmentDetailFragment) current()).fermopointLayout.performClick();
        StandIn.await(() -> current() instanceof BranchMapFragment && main.getSpinnerLayout().getVisibility() == View.GONE);
        BranchMapFragment points = (BranchMapFragment) current();
        points.listTab.performClick();
        StandIn.await(() -> true);
        points.branchList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        StandIn.await(() -> current() instanceof PudoDetailFragment);
        PudoEditFragment form = open(((PudoDetailFragment) current()).selectButton);
        assertEquals("Edicola Centrale", form.textView45.getText().toString());

        // textView44 starts a directions intent from the consignee address to the point's address.
        form.textView44.performClick();
        assertEquals("http://maps.google.com/maps?saddr=Via Dante 7, 20121 Milano&daddr=Piazza Duomo 1, 20121 Milano",
                shadowOf(main).getNextStartedActivity().getDataString());

        form.editTextTextPersonName8.setText("Mario Rossi");
        confirm(form);
        assertEquals("Pudo", server.changes.get(CODE).get("optionSelected"));
        // The change goes out as Pudo with the chosen point's id.
        assertEquals("MI0001", server.changes.get(CODE).get("pudo.pudoIdRequired"));
    }

    @Test
    public void holdAtDepotIsSentAndItsResultLeadsToTheBooking() throws Exception {
        PudoEditFragment form = open(((ShipmentDetailFragment) current()).branchPickupLayout);
        assertEquals("Filiale di Milano", form.textView45.getText().toString());
        form.textView44.performClick();
        // For a depot hold the directions run from the consignee address to the branch address.
        assertEquals("http://maps.google.com/maps?saddr=Via Dante 7, 20121 Milano&daddr=Via Roma 10",
                shadowOf(main).getNextStartedActivity().getDataString());

        form.editTextTextPersonName8.setText("Mario Rossi");
        confirm(form);
        assertEquals("HoldAtDepot", server.changes.get(CODE).get("optionSelected"));
        // The last usage log carries the branch id, and the success dialog's neutral button leads
        // to the pickup booking screen.
        assertEquals("102", server.logs.get(server.logs.size() - 1).get("IDFiliale"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandIn.await(() -> current() instanceof PickupBookingFragment);
    }

    @Test
    public void aChangeThatCannotBeSentIsReportedAndOneLeftBehindIsDropped() throws Exception {
        PudoEditFragment form = open(((ShipmentDetailFragment) current()).branchPickupLayout);
        form.editTextTextPersonName8.setText("Mario Rossi");
        // an expired session whose renewal is refused
        AppGlobals.authInfo = null;
        // A cleared token together with a changed registerSecret makes the renewal fail, so
        // confirming ends in the title_error_mod_gestione toast.
        server.data.put("registerSecret", "altro");
        form.textView40.performClick();
        StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.title_error_mod_gestione), ShadowToast.getTextOfLatestToast());

        // no reply at all
        server.stop();
        // With the server stopped, a SendRequestTask started directly gets no reply and shows a
        // dialog with the text errore.
        form.new SendRequestTask("").execute();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("errore", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // a reply that comes after the user left the screen
        form.new SendRequestTask("").execute();
        // Leaving the screen right after starting the task, then sleeping, lets its reply arrive
        // with the form gone. There is no assertion, so the test passes as long as handling that
        // reply raises nothing.
        main.getSupportFragmentManager().popBackStackImmediate();
        Thread.sleep(500);
        StandIn.await(() -> true);
    }

    @Test
    public void cancelSendsTheResetAndGoesBack() throws Exception {
        PudoEditFragment form = open(((ShipmentDetailFragment) current()).modifyDateLayout);
        // Only logs after this count are searched, so the wait ends on the reset log this cancel
        // produces.
        int logs = server.logs.size();
        // textView39 is the cancel button; it sends the reset and returns to the shipment detail.
        form.textView39.performClick();
        // the search's own usage log may still arrive: the reset is the log that has btnReset
        StandIn.await(() -> current() instanceof ShipmentDetailFragment
                && server.logs.subList(logs, server.logs.size()).stream().anyMatch(log -> log.containsKey("btnReset")));
        // Takes the first btnReset log in the whole list; the reset from the date form carries
        // opzioni 3.
        Map<String, String> reset = server.logs.stream().filter(log -> log.containsKey("btnReset")).findFirst().get();
        assertEquals("1", reset.get("btnReset"));
        assertEquals("3", reset.get("opzioni"));
    }
}
