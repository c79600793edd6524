package app.net;

import android.content.Intent;
import android.net.Uri;

import com.geocod.bartolini.activity.BRT_Activity_Splash;

import app.brt.AppGlobals;
import app.dialog.ConfirmDialog;

/**
 * The "Aggiorna" button of the update dialog: opens the store address of the new version.
 */
public final class UpdateDialogListener implements ConfirmDialog.ConfirmListener {
    public final BRT_Activity_Splash activity;

    public UpdateDialogListener(BRT_Activity_Splash activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // storeUrl is read when the button is pressed, not when the listener is built, so it must
        // be set by then.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppGlobals.storeUrl)));
    }
}
