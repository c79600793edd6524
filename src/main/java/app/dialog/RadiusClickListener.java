/*
 * Handles a tap on one radius row by writing that row's label, or an empty string, into the shared
 * BranchFragment.raggio, then closing the picker.
 */
package app.dialog;

import android.view.View;

import app.dialog.RadiusPickerDialog.RadiusAdapter;
import app.dialog.RadiusPickerDialog.RadiusAdapter.RadiusViewHolder;
import app.tracking.BranchFragment;

public final class RadiusClickListener implements View.OnClickListener {
    public final RadiusAdapter adapter;
    public final RadiusViewHolder holder;

    public RadiusClickListener(RadiusAdapter adapter, RadiusViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    // Selecting the already selected radius clears the filter.
    @Override
    public final void onClick(View view) {
        RadiusPickerDialog picker = this.adapter.picker;
        String radius = picker.selectedRadius;
        // The label is read when the tap happens, e.g. with "40 KM" selected, tapping "60 KM"
        // stores "60 KM" and tapping "40 KM" stores "".
        BranchFragment.raggio = radius.equals(this.holder.titleText.getText().toString())
                ? ""
                : this.holder.titleText.getText().toString();
        picker.dismiss();
    }
}
