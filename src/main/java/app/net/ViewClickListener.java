/*
 * One click listener shared by several screens. The action number picks the behaviour, and target
 * is cast to the type that behaviour needs, so a mismatched pair fails with ClassCastException
 * when clicked. Action 0 opens the store URL, and 1 opens a FilterDialog for a PudoEditFragment.
 * Action 2 restyles a ServicesFragment's buttons and loads its second page. Any other value
 * dismisses a DateListDialog.
 */
package app.net;

import androidx.fragment.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.branch.DateListDialog;
import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.tracking.DateDismissListener;
import app.tracking.PudoEditFragment;
import app.tracking.ServicesFragment;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_CambioApp;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.picker.FilterDialog;

public final class ViewClickListener implements View.OnClickListener {

    // action selects which screen's click is handled, target is that screen
    public final int action;
    public final Object target;

    public ViewClickListener(int action, Object target) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Opens the store URL held in AppGlobals.storeUrl; with no app able to view it, a
            // toast is shown instead of crashing.
            case 0:
                BRT_Activity_CambioApp activity = (BRT_Activity_CambioApp) target;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppGlobals.storeUrl)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AppUtils.appContext, "Recati sullo store ufficiale e scarica la nuova app Spedix", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                PudoEditFragment fragment = (PudoEditFragment) target;
                FilterDialog filterDialog = new FilterDialog();
                filterDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                filterDialog.show(fragment.getActivity().getSupportFragmentManager(), "filtermovimenti");
                // The mode picks which option preselects the filter: "data" reads the appointment
                // option and "indirizzo" the other-address option. Any other mode leaves
                // selectedFilter as FilterDialog sets it.
                if (fragment.mode.equals("data")) {
                    filterDialog.selectedFilter = AppGlobals.inflightOptions.appointment.dateRequired;
                }
                if (fragment.mode.equals("indirizzo")) {
                    filterDialog.selectedFilter = AppGlobals.inflightOptions.otherAddress.dateRequired;
                }
                filterDialog.dismissListener = new DateDismissListener(fragment, filterDialog);
                break;
            case 2:
                ServicesFragment servicesFragment = (ServicesFragment) target;
                AppUtils.setCurrentScreen(servicesFragment.getActivity(), "servizi_internazionale", "servizi");
                ((BRT_Activity_Main) servicesFragment.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                // text2 gets the selected styling (cl_bianco text on the rosso background), while
                // text1 and text3 get cl_rosso text on the grey background.
                servicesFragment.text2.setTextColor(servicesFragment.getResources().getColor(R.color.cl_bianco));
                servicesFragment.text1.setTextColor(servicesFragment.getResources().getColor(R.color.cl_rosso));
                servicesFragment.text3.setTextColor(servicesFragment.getResources().getColor(R.color.cl_rosso));
                servicesFragment.text2.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                servicesFragment.text1.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                servicesFragment.text3.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                try {
                    // The page is the shared header, entry 1 of pageHtml and the shared footer
                    // joined together. For example, a pageHtml holding only one entry throws
                    // IndexOutOfBoundsException, and a null pageHtml or pages throws
                    // NullPointerException. In both cases an empty page is loaded instead.
                    servicesFragment.webView.loadDataWithBaseURL(null, AppGlobals.pages.htmlHeader + AppGlobals.pageHtml.get(1) + AppGlobals.pages.htmlFooter, "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException e) {
                    servicesFragment.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                } catch (NullPointerException e) {
                    servicesFragment.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                }
                break;
            default:
                // Every action value other than 0, 1 and 2 lands here, so target must then be a
                // DateListDialog.
                DateListDialog dialog = (DateListDialog) target;
                dialog.dismiss();
                break;
        }
    }
}
