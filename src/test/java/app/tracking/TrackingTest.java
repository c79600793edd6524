/*
 * Robolectric tests of shipment tracking. Each test starts the app through StartTest.startApp,
 * done lazily by search(), and fills the shipments tab's form in one of four modes: 0 code, 1
 * shipment number, 2 customer parcel and 3 sender reference. It then checks the detail screen, the
 * saved archive preference, the server's logs and SOAP calls, and the analytics store. setUp
 * starts a new CarrierServer and clears the static AppUtils.appContext and AppGlobals.waybill, so
 * one test's state cannot reach the next; tearDown stops the server. Tests change the server's
 * JSON in place to shape later replies.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.geocod.bartolini.activity.StartTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.StandIn;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.PreferenceStore;
import app.dialog.InfoDialogFragment;
import app.measurement.AnalyticsDatabase;
import app.measurement.MeasurementContext;
import app.measurement.UserProperty;
import server.CarrierServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The 19-digit code the server holds a shipment for. In these tests 14 digits open the
     * browser, while 10 digits or an unknown 19-digit code are refused.
     */
    static final String CODE = "0123456789012345678";
    CarrierServer server;
    BRT_Activity_Main main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppUtils.appContext = null;
        AppGlobals.waybill = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    /** Types a search in the shipments tab's mode and presses search. */
    ShipmentFragment search(int mode, String first, String second) throws Exception {
        if (main == null) {
            main = StartTest.startApp(new Intent());
        }
        // The cast assumes the shipments tab is current. Tests that reach a detail screen pop the
        // back stack before searching again.
        ShipmentFragment search = (ShipmentFragment) current();
        search.spinner.setSelection(mode);
        // The spinner's selection reaches searchMode through a listener that runs later, so the
        // fields are filled only after the mode has taken effect.
        StandIn.await(() -> search.searchMode == mode);
        search.brtCodeInput.setText(first);
        search.senderColloInput.setText(second);
        search.helpLink.performClick();
        return search;
    }

    ShipmentDetailFragment awaitDetail() throws Exception {
        // The detail fragment can be current while its load is still running. The hidden spinner
        // is what shows that the reply has been applied.
        StandIn.await(() -> current() instanceof ShipmentDetailFragment && main.getSpinnerLayout().getVisibility() == View.GONE);
        return (ShipmentDetailFragment) current();
    }

    static String archive() {
        // Archive entries are '|'-separated fields, each ending in ';'. The tests match only the
        // tail: mode, value(s) and, for some modes, a year or 0.
        return AppUtils.appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, "");
    }

    /** A new event on the stand-in shows as a new day after the detail's refresh. */
    void assertRefreshRedraws(ShipmentDetailFragment detail) throws Exception {
        // Adds an event dated 5 March to the server's shipment. The reply already has two days, so
        // three day rows prove that the refresh redrew the list.
        server.shipment("code", CODE).getJSONArray("events").put(new JSONObject()
                .put("ID", "704").put("DATA", "05.03.2026").put("ORA", "09.00").put("FILIALE", "MILANO").put("DESCRIZIONE", "CONSEGNATA"));
        // callIcon starts the detail's refresh.
        detail.callIcon.performClick();
        StandIn.await(() -> detail.eventContainer.getChildCount() == 3 && main.getSpinnerLayout().getVisibility() == View.GONE);
    }

    @Test
    public void searchByCodeShowsTheShipmentWithItsEventsByDay() throws Exception {
        search(0, CODE, "");
        ShipmentDetailFragment detail = awaitDetail();
        assertEquals("BRTcode", detail.titleText.getText().toString());
        assertEquals("123456789012", detail.shipmentNumber.getText().toString());
        assertEquals("Negozio Online Srl", detail.senderText.getText().toString());
        assertEquals("Mario Rossi\n7 Via Dante ( Milano )\n", detail.recipientText.getText().toString());
        assertEquals("Abbigliamento", detail.goodsText.getText().toString());
        assertEquals(View.VISIBLE, detail.fermopointLayout.getVisibility());
        assertEquals(View.GONE, detail.modLayout.getVisibility());
        // newest day first; both events of 4 March under one day
        assertEquals(2, detail.eventContainer.getChildCount());
        View day = detail.eventContainer.getChildAt(0);
        assertEquals("04.03.2026", ((TextView) day.findViewById(R.id.data_evento)).getText().toString());
        assertEquals(2, ((LinearLayout) day.findViewById(R.id.ln_all_details_per_data)).getChildCount());

        assertTrue(archive().endsWith("|0|" + CODE + ";"));
        // Server logging happens after the detail is shown, so it is waited for. The first log
        // entry carries OP "B" and the searched code under CD.
        StandIn.await(() -> !server.logs.isEmpty());
        assertEquals("B", server.logs.get(0).get("OP"));
        assertEquals(CODE, server.logs.get(0).get("CD"));
        AnalyticsDatabase store = new AnalyticsDatabase(MeasurementContext.instance);
        // Analytics events are written later as well, so the test polls the database for the
        // ricercaSpedizione event before reading its parameters.
        StandIn.await(() -> store.readEvents(main.getPackageName()).stream().anyMatch(e -> e.name.equals("ricercaSpedizione")));
        UserProperty event = store.readEvents(main.getPackageName()).stream().filter(e -> e.name.equals("ricercaSpedizione")).findFirst().get();
        assertEquals("BRTCODE", event.params.params.getString("tipoRicerca"));
    }

    @Test
    public void codesOfOtherLengthsOrUnknownAreRefusedAndFourteenOpenTheBrowser() throws Exception {
        // 14 digits load nothing in the app. They start a view intent on parcelSearchUrl, filled
        // with the lowercased language code and the code.
        search(0, "12345678901234", "");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(String.format(AppGlobals.parcelSearchUrl, AppUtils.getLanguageCode().toLowerCase(), "12345678901234"), browser.getDataString());

        // 10 digits are refused with an error dialog before any request is made.
        search(0, "1234567890", "");
        assertEquals(main.getString(R.string.err_brt_input),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // An unknown code of the right length reaches the server, shows the datierror toast and
        // leaves the search screen in place.
        search(0, "9999999999999999999", "");
        StandIn.await(() -> main.getString(R.string.datierror).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof ShipmentFragment);
    }

    @Test
    public void searchByNumberAndItsRetryWithThePreviousYear() throws Exception {
        search(1, "123456789012", "");
        ShipmentDetailFragment detail = awaitDetail();
        assertEquals("Numero Spedizione", detail.titleText.getText().toString());
        // Mode 1 saves the current year after the number.
        assertTrue(archive().endsWith("|1|123456789012|" + Calendar.getInstance().get(Calendar.YEAR) + ";"));
        assertRefreshRedraws(detail);

        main.getSupportFragmentManager().popBackStackImmediate();
        // The call list is cleared so that only the unknown number's requests are counted. Two
        // calls, one per year tried, end in the datierror toast.
        server.soapCalls.clear();
        search(1, "555555555555", "");
        StandIn.await(() -> main.getString(R.string.datierror).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.soapCalls.size());
    }

    @Test
    public void refreshWhoseReplyHasEventsButNoWaybillEndsInAMessage() throws Exception {
        // The test keeps a reference to the server's shipment JSON, so removing "bolla" changes
        // the next reply, and putting it back restores the reply.
        JSONObject shipment = server.shipment("code", CODE);
        Object bolla = shipment.get("bolla");
        search(0, CODE, "");
        ShipmentDetailFragment detail = awaitDetail();
        shipment.remove("bolla");
        detail.callIcon.performClick();
        StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.datierror), ShadowToast.getTextOfLatestToast());
        // shown again with no waybill, the detail has no events
        main.getSupportFragmentManager().beginTransaction().detach(detail).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(detail).commitNow();
        assertEquals(0, detail.eventContainer.getChildCount());

        shipment.put("bolla", bolla);
        main.getSupportFragmentManager().popBackStackImmediate();
        search(1, "123456789012", "");
        ShipmentDetailFragment byNumber = awaitDetail();
        shipment.remove("bolla");
        byNumber.callIcon.performClick();
        StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE);
        // In mode 1 the same waybill-less refresh ends in a different toast from code mode.
        assertEquals("Nessun dato da mostrare", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchByCustomerParcelGoesThroughTheShipmentNumber() throws Exception {
        search(2, "COLLO42", "1234567");
        ShipmentDetailFragment detail = awaitDetail();
        assertEquals("Numero Spedizione", detail.titleText.getText().toString());
        assertEquals("123456789012", detail.brtCodeText.getText().toString());
        // Mode 2 first resolves the parcel through getidspedizionebyidcollo, then shows the detail
        // in number mode with the resolved number.
        assertEquals("getidspedizionebyidcollo", server.soapCalls.get(0));
    }

    @Test
    public void searchBySenderReference() throws Exception {
        search(3, "1234567", "ORD-2026-1");
        ShipmentDetailFragment detail = awaitDetail();
        assertEquals("Spedizione mittente", detail.titleText.getText().toString());
        assertEquals("1234567", detail.brtCodeText.getText().toString());
        // Mode 3 saves code and reference, followed by 0.
        assertTrue(archive().endsWith("|3|1234567|ORD-2026-1|0;"));
        assertRefreshRedraws(detail);
    }

    @Test
    public void anEmptySenderReferenceIsRefused() throws Exception {
        search(3, "1234567", "");
        // An empty reference is refused before loading starts, so the spinner is never shown.
        assertEquals(View.GONE, main.getSpinnerLayout().getVisibility());
        assertEquals(main.getString(R.string.err_rif_input),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void repliesThatFailOrComeAfterTheScreenWasLeftAreHandled() throws Exception {
        ShipmentFragment search = search(0, CODE, "");
        ShipmentDetailFragment detail = awaitDetail();
        detail.callIcon.performClick();
        // A second load starts while the refresh is still running, and then the detail is left.
        // The sleep lets both replies arrive after the screen is gone. The test has no assertion
        // here, so it passes as long as nothing throws.
        detail.new LoadDetailTask(CODE, "123456789012", detail.buildShipmentLabel()).execute();
        main.getSupportFragmentManager().popBackStackImmediate();
        Thread.sleep(1000);
        StandIn.await(() -> true);

        // The old search fragment's task then runs against a stopped server and must hide the
        // spinner and show the connection toast.
        server.stop();
        search.new BrtCodeTask(CODE, "123456789012", "").execute();
        StandIn.await(() -> main.getSpinnerLayout().getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchHandedInByTheLaunchingIntentRunsOnTheShipmentsTab() throws Exception {
        // The intent's query gives mode N and the number, which the shipments tab searches on
        // start.
        main = StartTest.startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("app://traccia?tipo=N&codice=123456789012")));
        assertEquals("123456789012", awaitDetail().shipmentValue);
    }

    @Test
    public void infoIconShowsTheHelpOfTheChosenMode() throws Exception {
        ShipmentFragment search = search(1, "", "");
        search.infoIcon.performClick();
        StandIn.await(() -> true);
        // The help dialog is looked up in the platform fragment manager, not the support one.
        InfoDialogFragment help = (InfoDialogFragment) main.getFragmentManager().findFragmentByTag("info");
        assertEquals(main.getString(R.string.num_sped), help.getArguments().getString("titolo"));
    }

    @Test
    public void detailRefreshesFromANewReplyAndOpensPrivacyAndTheArrivalBranch() throws Exception {
        search(0, CODE, "");
        ShipmentDetailFragment detail = awaitDetail();
        assertRefreshRedraws(detail);

        // The delivery row opens BranchDetailFragment. After popping back, the detail is current
        // again.
        detail.deliveryLayout.performClick();
        StandIn.await(() -> current() instanceof BranchDetailFragment);
        main.getSupportFragmentManager().popBackStackImmediate();

        ((ShipmentDetailFragment) current()).optionText.performClick();
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebPageFragment);
    }
}
