/*
 * Runs the app from its launcher under Robolectric against CarrierServer and captures the screen
 * it settles on. It builds the splash activity and waits until the splash either starts another
 * activity or shows a dialog. If another activity was started, it builds that one with the started
 * intent. It can then switch the main screen's tab, drains the main looper for a while, renders
 * the dialog or the activity to a PNG and prints the visible texts. The server is stopped in a
 * finally block however the run ends.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import com.geocod.bartolini.activity.BRT_Activity_Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import server.CarrierServer;

/**
 * The app's start (README): brings up the stand-in server, starts the launcher, follows it to the
 * screen it opens (optionally a tab: -Dstart.tab=filiali|servizi|azienda; a search handed in:
 * -Dstart.uri=...?tipo=B&codice=...), writes that screen to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        CarrierServer server = CarrierServer.start();
        try {
            String uri = System.getProperty("start.uri");
            // Without start.uri the splash gets a plain MAIN intent. With it, the splash gets a
            // VIEW intent carrying the parsed URI as its data.
            Intent launch = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            Activity screen = Robolectric.buildActivity(BRT_Activity_Splash.class, launch).setup().get();
            // The wait below needs an effectively final reference, and screen is reassigned later,
            // so the splash is copied out first.
            Activity splash = screen;
            // One-element array so the lambda can hand back the intent it finds.
            Intent[] next = new Intent[1];
            // Stops on whichever comes first, a started activity or any dialog. If neither appears
            // within the wait's limit, StandIn.await throws and the run fails.
            StandIn.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null || ShadowDialog.getLatestDialog() != null);
            if (next[0] != null) {
                // The class named by the intent's component is loaded and set up with that same
                // intent. If only a dialog appeared, screen stays the splash.
                screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            }
            String tab = System.getProperty("start.tab");
            // The tab property is ignored unless the screen reached is the main activity.
            if (tab != null && screen instanceof BRT_Activity_Main) {
                // Any value other than the three names, a misspelling included, selects
                // nav_spedizioni.
                int item = tab.equals("filiali") ? R.id.nav_filiali : tab.equals("servizi") ? R.id.nav_servizi
                        : tab.equals("azienda") ? R.id.nav_azienda : R.id.nav_spedizioni;
                ((BRT_Activity_Main) screen).navigationView.setSelectedItemId(item);
            }
            // Twenty rounds of one looper idle plus a 50 ms sleep, about a second in all. This
            // gives background replies time to arrive and be posted back. await(() -> true) idles
            // once and returns, since the condition already holds.
            for (int i = 0; i < 20; i++) {
                StandIn.await(() -> true);
                Thread.sleep(50);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog has its own window, so its decor view is drawn in place of the
            // activity's.
            View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero width or
            // height when the view has no size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The target directory must already exist, since FileOutputStream does not create
            // missing directories.
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/start.png)");
            // The activity's texts are printed even when a dialog covers it, and the dialog's
            // texts follow.
            printTexts(screen.getWindow().getDecorView());
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped together with all its
     * children, and TextViews with empty text print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
