/*
 * When the time picker closes, the picked time replaces any morning or afternoon choice.
 * formatDate writes it into the time field and the pending change, and both slot buttons return to
 * their unselected look.
 */
package app.tracking;

import android.content.DialogInterface;

import com.gecod.bartolini.activity.R;

import app.picker.FilterDialog;

public final class TimeDismissListener implements DialogInterface.OnDismissListener {
    public final PudoEditFragment fragment;
    public final FilterDialog dialog;

    public TimeDismissListener(PudoEditFragment fragment, FilterDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // With both flags false, checkDateErrors and checkAddressErrors accept the time only if
        // the formatted text is non-empty.
        fragment.morningSelected = false;
        fragment.afternoonSelected = false;
        fragment.editTextTextPersonName7.setText(PudoEditFragment.formatDate(dialog.selectedValue));
        fragment.textView33.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.bg_button_inner_radius_rosso_account));
        fragment.textView33.setTextColor(fragment.getActivity().getResources().getColor(R.color.cl_rosso));
        fragment.textView32.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.bg_button_inner_radius_rosso_account));
        fragment.textView32.setTextColor(fragment.getActivity().getResources().getColor(R.color.cl_rosso));
    }
}
