package app.net;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Splash;

import app.brt.AppUtils;
import app.model.AppVersionInfo;
import app.xml.XmlArray;
import app.xml.JsonException;
import org.json.JSONTokener;
import app.dialog.ConfirmDialog;

/**
 * Decides after the version list arrives whether to block with an update dialog or continue into
 * the app.
 */
public final class UpdateResultHandler implements UpdateCheckCallback {

    public final BRT_Activity_Splash ctx;

    public UpdateResultHandler(BRT_Activity_Splash ctx) {
        super();
        this.ctx = ctx;
    }

    @Override
    public final void onVersionJsonReceived(String jsonPayload) {
        int i0 = BRT_Activity_Splash.DEFAULT_STATE;
        BRT_Activity_Splash activity = ctx;
        activity.getClass();
        AppVersionInfo cfg = null;
        XmlArray installedRange = null;
        try {
            installedRange = new XmlArray(new JSONTokener(jsonPayload));
        } catch (JsonException error) {
        }
        if (installedRange != null) {
            // picks the entry that describes this installed package
            for (int n1 = 0; n1 < installedRange.length(); n1 = n1 + 1) {
                String packageName = installedRange.getNode(n1).optNode("android").getString("packageName");
                if (packageName.equals(activity.getApplicationContext().getPackageName())) {
                    cfg = new AppVersionInfo(installedRange.getNode(n1).optNode("android"));
                }
            }
            if (cfg != null) {
                String version = AppUtils.getVersionCode();
                // A prompt is shown only when versions differ and the entry marks the update as
                // required; the early return skips handleIntentData.
                if (!cfg.version.equals(version) && cfg.updateRequired) {
                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);

                    builder.title = "Aggiornamento richiesto";
                    int i2 = activity.getResources().getColor(R.color.cl_nero);
                    builder.titleColor = i2;
                    builder.titleColorSet = true;
                    int i3 = activity.getResources().getColor(R.color.cl_bianco);
                    builder.backgroundColor = i3;
                    int i4 = activity.getResources().getColor(R.color.cl_nero);
                    builder.messageColor = i4;
                    builder.contentColorSet = true;
                    builder.message = "E' disponibile una nuova versione dell'applicazione";
                    builder.positiveText = "Aggiorna";
                    UpdateDialogListener listener = new UpdateDialogListener(activity);
                    builder.onPositive = listener;
                    int i5 = activity.getResources().getColor(R.color.cl_nero);
                    builder.setButtonColor(i5);
                    builder.show();
                    return;
                }
            }
        }
        activity.handleIntentData();
    }

    @Override
    public final void onNoUpdateNeeded() {
        ctx.handleIntentData();
    }
}
