/*
 * Each branch casts the stored fragment to the type its tag expects, so a handler built with a
 * mismatched tag and fragment throws ClassCastException on click. Tag 0 shows FilterDialog,
 * preselects a time from the in-flight options and gives a TimeDismissListener both the fragment
 * and the dialog. Tag 1 restyles the three ServicesFragment tabs and fills its WebView. The
 * default branch swaps frameContent through the activity's fragment manager.
 */
package app.tracking;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import com.gecod.bartolini.activity.R;
import com.geocod.bartolini.activity.BRT_Activity_Main;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.branch.PickupBookingFragment;
import app.picker.FilterDialog;

/**
 * Click listener for three small actions, chosen by tag:
 * 0 opens the movement filter dialog of PudoEditFragment, 1 shows the logistics
 * services page, any other tag opens a new ShipmentFragment.
 */
public final class TabClickHandler implements View.OnClickListener {

    /**
     * Chooses the branch, and with it the fragment type the cast expects.
     */
    public final int tag;
    public final androidx.fragment.app.Fragment fragment;

    public TabClickHandler(final int tag, final androidx.fragment.app.Fragment fragment) {
        this.tag = tag;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (tag) {
            case 0:
                PudoEditFragment pudoEdit = (PudoEditFragment) fragment;
                FilterDialog dialog = new FilterDialog();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // "filtermovimenti" is the tag under which the dialog is added to the activity's
                // fragment manager.
                dialog.show(pudoEdit.getActivity().getSupportFragmentManager(), "filtermovimenti");
                // The preselected time depends on the mode: "data" uses the date option's time
                // and "indirizzo" the address option's.
                if (pudoEdit.mode.equals("data")) {
                    dialog.selectedFilter = AppGlobals.inflightOptions.appointment.timeRequired;
                }
                // A mode that is neither "data" nor "indirizzo" leaves selectedFilter as the
                // dialog sets it.
                if (pudoEdit.mode.equals("indirizzo")) {
                    dialog.selectedFilter = AppGlobals.inflightOptions.otherAddress.timeRequired;
                }
                dialog.dismissListener =
                        new TimeDismissListener(pudoEdit, dialog);
                return;
            case 1:
                ServicesFragment servicesFragment = (ServicesFragment) fragment;
                AppUtils.setCurrentScreen(servicesFragment.getActivity(), "servizi_logistica", "servizi");
                ((BRT_Activity_Main) servicesFragment.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
                // The logistics tab, text3, gets white text on the red background, while text1 and
                // text2 go back to red text on grey.
                servicesFragment.text3.setTextColor(servicesFragment.getResources().getColor(R.color.cl_bianco));
                servicesFragment.text1.setTextColor(servicesFragment.getResources().getColor(R.color.cl_rosso));
                servicesFragment.text2.setTextColor(servicesFragment.getResources().getColor(R.color.cl_rosso));
                servicesFragment.text3.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_rosso_account));
                servicesFragment.text1.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                servicesFragment.text2.setBackground(servicesFragment.getResources().getDrawable(R.drawable.bg_button_radius_grey_account));
                try {
                    // pageHtml index 2 holds the logistics page; a missing entry or a null value
                    // loads an empty page.
                    servicesFragment.webView.loadDataWithBaseURL(null, AppGlobals.pages.htmlHeader
                            + AppGlobals.pageHtml.get(2)
                            + AppGlobals.pages.htmlFooter, "text/html", "utf-8", null);
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    // An empty HTML body leaves the WebView blank.
                    servicesFragment.webView.loadDataWithBaseURL(null, "",
                            "text/html", "utf-8", null);
                }
                return;
            default:
                // The default branch expects a PickupBookingFragment and uses its activity's
                // fragment manager, not a parent manager, for the swap.
                PickupBookingFragment bookingFragment = (PickupBookingFragment) fragment;
                ShipmentFragment shipmentFragment = new ShipmentFragment();
                androidx.fragment.app.FragmentManager fManager = bookingFragment.getActivity().getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fManager.beginTransaction();
                ft.replace(R.id.frameContent, shipmentFragment);
                // Back returns to the previous screen.
                ft.addToBackStack(null);
                ft.commit();
                return;
        }
    }
}
