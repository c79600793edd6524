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

/**
 * One click listener serves several screens; action picks the branch and target must be of the
 * type that branch casts to, else onClick throws ClassCastException.
 */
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
            // Opens the store URL held in AppGlobals.lastQuery; with no app able to view it, a
            // toast is shown instead of crashing.
            case 0:
                BRT_Activity_CambioApp ctx0 = (BRT_Activity_CambioApp) target;
                int i0 = BRT_Activity_CambioApp.DEFAULT_CODE;
                ctx0.getClass();
                try {
                    ctx0.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppGlobals.lastQuery)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AppUtils.appContext, "Recati sullo store ufficiale e scarica la nuova app Spedix", Toast.LENGTH_SHORT).show();
                }
                break;
            // Shows the filter dialog and preselects the current date or address filter depending
            // on the fragment's mode; other modes leave the selection unset.
            case 1:
                PudoEditFragment card = (PudoEditFragment) target;
                int i1 = PudoEditFragment.NO_FLAGS;
                card.getClass();
                FilterDialog currentActionNumberPicker = new FilterDialog();
                currentActionNumberPicker.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                currentActionNumberPicker.show(card.getActivity().getSupportFragmentManager(), "filtermovimenti");
                if (card.mode.equals("data")) {
                    currentActionNumberPicker.selectedFilter = AppGlobals.httpClient.appointment.value;
                }
                if (card.mode.equals("indirizzo")) {
                    currentActionNumberPicker.selectedFilter = AppGlobals.httpClient.otherAddress.value;
                }
                // The listener is attached after show, so it only sees dismissals that happen
                // after this point.
                currentActionNumberPicker.dismissListener = new DateDismissListener(card, currentActionNumberPicker);
                break;
            // Marks the second tab as selected (white text, red background) and the other two as
            // unselected, then renders the second history entry.
            case 2:
                ServicesFragment fragmentManager = (ServicesFragment) target;
                int i2 = ServicesFragment.DEFAULT_INDEX;
                AppUtils.setCurrentScreen(fragmentManager.getActivity(), "servizi_internazionale", "servizi");
                ((BRT_Activity_Main) fragmentManager.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                fragmentManager.text2.setTextColor(fragmentManager.getResources().getColor(R.color.cl_bianco));
                fragmentManager.text1.setTextColor(fragmentManager.getResources().getColor(R.color.cl_rosso));
                fragmentManager.text3.setTextColor(fragmentManager.getResources().getColor(R.color.cl_rosso));
                fragmentManager.text2.setBackground(fragmentManager.getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                fragmentManager.text1.setBackground(fragmentManager.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                fragmentManager.text3.setBackground(fragmentManager.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                // A history with fewer than two entries, or a null store, leaves the web view
                // blank instead of failing.
                try {
                    fragmentManager.webView.loadDataWithBaseURL(null, AppGlobals.settingsStore.htmlHeader + (String) AppGlobals.urlHistory.get(1) + AppGlobals.settingsStore.htmlFooter, "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException e) {
                    fragmentManager.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                } catch (NullPointerException e) {
                    fragmentManager.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                }
                break;
            // Any action other than 0, 1 or 2 expects a DateListDialog target.
            default:
                DateListDialog dialog = (DateListDialog) target;
                boolean dismissFlag = false;
                int i3 = DateListDialog.DEFAULT_VALUE;
                dialog.dismiss();
                break;
        }
    }
}
