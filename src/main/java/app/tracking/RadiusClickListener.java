/*
 * Opens the radius picker when the radius label is tapped and attaches a RadiusDismissListener, so
 * closing the picker reruns the branch search with the new radius.
 */
package app.tracking;

import android.app.DialogFragment;
import android.view.View;

import app.dialog.RadiusPickerDialog;
import com.gecod.bartolini.activity.R;

public final class RadiusClickListener implements View.OnClickListener {

    public RadiusClickListener (BranchFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Kept so RadiusDismissListener can reach the fragment's fields.
     */
    public final BranchFragment fragment;

    @Override
    public void onClick(View view) {
        // instantiate dialog fragment
        RadiusPickerDialog frag = new RadiusPickerDialog();
        frag.show(fragment.getActivity().getFragmentManager(), "Raggio");
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.genericRoundedDialog);
        frag.dismissListener = new RadiusDismissListener(this);
    }
}
