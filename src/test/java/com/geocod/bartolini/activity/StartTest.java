/*
 * Robolectric tests of start-up. launch() builds the splash activity and waits until it either
 * starts a next activity or shows a dialog. startApp() requires that next activity to be the main
 * screen, waits for AppGlobals.pages and AppGlobals.branches, and builds the main activity;
 * TrackingTest reuses it. The tests cover the version check against the server's data (normal
 * start, unreachable server, required update, retired version) and the four bottom-navigation
 * tabs. setUp starts a new server and resets the static AppGlobals.dismissApp, which would
 * otherwise carry over between tests.
 */
package com.geocod.bartolini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gecod.bartolini.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.StandIn;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.brt.PreferenceStore;
import app.tracking.BranchFragment;
import app.tracking.CompanyFragment;
import app.tracking.ServicesFragment;
import app.tracking.ShipmentDetailFragment;
import app.tracking.ShipmentFragment;
import server.CarrierServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    CarrierServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppGlobals.dismissApp = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher and waits for the activity it opens. */
    static Intent launch(Intent intent) throws Exception {
        BRT_Activity_Splash splash = Robolectric.buildActivity(BRT_Activity_Splash.class, intent).setup().get();
        // An array because the lambda cannot assign a local. next[0] stays null when a dialog
        // appears instead of an activity start.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is saved on the same
        // call that finds it.
        StandIn.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
        return next[0];
    }

    /** The launcher, then the main screen it opens, with the start-up data loaded. */
    public static BRT_Activity_Main startApp(Intent intent) throws Exception {
        Intent next = launch(intent);
        assertEquals(BRT_Activity_Main.class.getName(), next.getComponent().getClassName());
        // The main activity is built only after the splash's start-up loads have filled these
        // globals, because its tabs read them.
        StandIn.await(() -> AppGlobals.pages != null && AppGlobals.branches != null);
        BRT_Activity_Main main = Robolectric.buildActivity(BRT_Activity_Main.class, next).setup().get();
        StandIn.await(() -> true);
        return main;
    }

    @Test
    public void launcherChecksTheVersionAndOpensTheMainScreen() throws Exception {
        Uri search = Uri.parse("bartolini://traccia?tipo=B&codice=0123456789012345678");
        BRT_Activity_Main main = startApp(new Intent(Intent.ACTION_VIEW, search));
        StandIn.await(() -> current(main) instanceof ShipmentDetailFragment && main.getSpinnerLayout().getVisibility() == View.GONE);
        // The server data yields five pages and three branches.
        assertEquals(5, AppGlobals.pageHtml.size());
        assertEquals(3, AppGlobals.branches.size());
        assertEquals("https://store.example/apps/details?id=com.gecod.bartolini.activity", AppGlobals.storeUrl);
        // the shipments tab ran the search handed in by the intent, and saved it
        assertTrue(AppUtils.appState.preferences.getString(PreferenceStore.ARCHIVE_KEY, "").endsWith("|0|0123456789012345678;"));
        assertEquals(null, AppGlobals.trackingTypeKey);
    }

    @Test
    public void launcherGoesOnToTheAppWhenTheServersCannotBeReached() throws Exception {
        // With no server the version check fails, yet the launcher still opens the main screen.
        server.stop();
        assertEquals(BRT_Activity_Main.class.getName(), launch(new Intent()).getComponent().getClassName());
    }

    @Test
    public void requiredUpdateShowsTheDialogWhoseButtonOpensTheStore() throws Exception {
        JSONObject entry = server.data.getJSONArray("versions").getJSONObject(0).getJSONObject("android");
        // A newer version marked as required makes the splash show a dialog instead of starting an
        // activity, so launch returns null.
        entry.put("version", "2").put("updateRequired", true);
        assertEquals(null, launch(new Intent()));
        androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Aggiornamento richiesto", ((TextView) shown.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> true);
        // The store intent is started from the application context, so it is read from the
        // application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppGlobals.storeUrl, store.getDataString());
    }

    @Test
    public void retiredVersionOpensTheChangeAppScreen() throws Exception {
        // dismissApp on the running version's entry makes the launcher open the change-app screen.
        server.data.getJSONObject("android").getJSONObject("1").put("dismissApp", true);
        Intent next = launch(new Intent());
        assertEquals(BRT_Activity_CambioApp.class.getName(), next.getComponent().getClassName());
        BRT_Activity_CambioApp change = Robolectric.buildActivity(BRT_Activity_CambioApp.class, next).setup().get();

        change.findViewById(R.id.btn_scarica).performClick();
        Intent store = shadowOf(change).getNextStartedActivity();
        assertEquals(AppGlobals.storeUrl, store.getDataString());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves. The second click therefore takes the button's fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        change.findViewById(R.id.btn_scarica).performClick();
        assertEquals("Recati sullo store ufficiale e scarica la nuova app Spedix", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomNavigationOpensTheFourTabs() throws Exception {
        BRT_Activity_Main main = startApp(new Intent());
        assertTrue(current(main) instanceof ShipmentFragment);
        // Parallel arrays. The walk ends on the shipments tab, where it began.
        int[] items = {R.id.nav_filiali, R.id.nav_servizi, R.id.nav_azienda, R.id.nav_spedizioni};
        Class<?>[] screens = {BranchFragment.class, ServicesFragment.class, CompanyFragment.class, ShipmentFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.navigationView.setSelectedItemId(items[i]);
            StandIn.await(() -> true);
            assertEquals(screens[i], current(main).getClass());
            if (current(main) instanceof ServicesFragment) {
                ServicesFragment services = (ServicesFragment) current(main);
                // The services tab shows the spinner until its WebView reports the page as
                // finished. The test calls onPageFinished itself to hide it.
                assertEquals(View.VISIBLE, main.getSpinnerLayout().getVisibility());
                assertEquals("Italia", services.text1.getText().toString());
                shadowOf(services.webView).getWebViewClient().onPageFinished(services.webView, null);
                assertEquals(View.GONE, main.getSpinnerLayout().getVisibility());
            }
        }
    }

    /**
     * Asserts that the content fragment exists and is attached, so the callers' class checks do
     * not hit a detached fragment.
     */
    static Fragment current(BRT_Activity_Main main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        assertNotNull(fragment);
        assertFalse(fragment.isDetached());
        return fragment;
    }
}
