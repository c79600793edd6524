package app;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.geocod.bartolini.activity.StartTest;

import org.junit.After;
import org.junit.Before;

import app.tracking.ShipmentDetailFragment;
import app.tracking.ShipmentFragment;
import server.CarrierServer;

/** The screen tests' common part: the stand-in server and the app started on its main screen. */
public abstract class ScreenTest {
    public CarrierServer server;
    public BRT_Activity_Main main;

    @Before
    public void startApp() throws Exception {
        // The server is started before the app, so requests made while the app starts can reach
        // it.
        server = StandIn.start();
        main = StartTest.startApp(new Intent());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public Fragment current() {
        // The fragment currently shown in the main content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    /** Searches the code from the shipments tab and waits for its detail screen. */
    public ShipmentDetailFragment detail(String code) throws Exception {
        // Assumes the shipments tab is showing; any other fragment throws ClassCastException.
        ShipmentFragment search = (ShipmentFragment) current();
        search.brtCodeInput.setText(code);
        search.helpLink.performClick();
        // Waits for the spinner to hide as well, so the detail has finished loading rather than
        // merely been added.
        StandIn.await(() -> current() instanceof ShipmentDetailFragment && main.getSpinnerLayout().getVisibility() == View.GONE);
        return (ShipmentDetailFragment) current();
    }
}
