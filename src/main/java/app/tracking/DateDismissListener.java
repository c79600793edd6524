/*
 * When the picker dialog closes, formatDate turns the picker's selectedValue into the fragment's
 * date text and, as it does so, records the raw value in the pending change.
 */
package app.tracking;

import android.content.DialogInterface;

import app.picker.FilterDialog;

public final class DateDismissListener implements DialogInterface.OnDismissListener {
    public final PudoEditFragment fragment;
    public final FilterDialog dialog;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.editTextTextPersonName6.setText(PudoEditFragment.formatDate(this.dialog.selectedValue));
    }

    public DateDismissListener(PudoEditFragment fragment, FilterDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
