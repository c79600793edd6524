/*
 * Second stage of the version check; it decides whether the splash activity stops at an update
 * prompt. It parses the payload as an array and looks for the entry whose android packageName
 * equals the installed package. If that entry's version differs from the installed version code
 * and its updateRequired flag is set, a confirm dialog is shown. Every other case goes on with the
 * activity's handleIntentData: an unparseable payload, no matching entry, or no required update.
 */
package app.net;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Splash;

import app.brt.AppUtils;
import app.model.AppVersionInfo;
import app.xml.XmlArray;
import app.xml.JsonException;
import org.json.JSONTokener;
import app.dialog.ConfirmDialog;

public final class UpdateResultHandler implements UpdateCheckCallback {

    public final BRT_Activity_Splash activity;

    public UpdateResultHandler(BRT_Activity_Splash activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onVersionJsonReceived(String jsonPayload) {
        AppVersionInfo versionInfo = null;
        XmlArray versions = null;
        try {
            versions = new XmlArray(new JSONTokener(jsonPayload));
        } catch (JsonException error) {
        }
        if (versions != null) {
            // picks the entry that describes this installed package
            for (int i = 0; i < versions.length(); i++) {
                String packageName = versions.getNode(i).optNode("android").getString("packageName");
                if (packageName.equals(activity.getApplicationContext().getPackageName())) {
                    // The loop never breaks, so when several entries match, the last one wins.
                    versionInfo = new AppVersionInfo(versions.getNode(i).optNode("android"));
                }
            }
            if (versionInfo != null) {
                String version = AppUtils.getVersionCode();
                // Both conditions must hold: an equal version string, or updateRequired set to
                // false, skips the dialog.
                if (!versionInfo.version.equals(version) && versionInfo.updateRequired) {
                    ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);

                    builder.title = "Aggiornamento richiesto";
                    builder.titleColor = activity.getResources().getColor(R.color.cl_nero);
                    builder.titleColorSet = true;
                    builder.backgroundColor = activity.getResources().getColor(R.color.cl_bianco);
                    builder.messageColor = activity.getResources().getColor(R.color.cl_nero);
                    builder.contentColorSet = true;
                    builder.message = "E' disponibile una nuova versione dell'applicazione";
                    builder.positiveText = "Aggiorna";
                    builder.onPositive = new UpdateDialogListener(activity);
                    builder.setButtonColor(activity.getResources().getColor(R.color.cl_nero));
                    builder.show();
                    // On this path handleIntentData is not called; the dialog's positive button is
                    // given an UpdateDialogListener instead.
                    return;
                }
            }
        }
        activity.handleIntentData();
    }

    @Override
    public final void onNoUpdateNeeded() {
        activity.handleIntentData();
    }
}
