/*
 * When the radius picker closes, shows BranchFragment.raggio on the label, or "Km " when it is
 * empty, and reruns the search.
 */
package app.tracking;

import android.content.DialogInterface;
import android.location.Location;

import app.brt.AppUtils;
import com.gecod.bartolini.activity.R;

public final class RadiusDismissListener implements DialogInterface.OnDismissListener {


    public RadiusDismissListener(RadiusClickListener listener)
    {
        clickListener = listener;
    }

    public final RadiusClickListener clickListener;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        clickListener.fragment.radiusLabel.setText(AppUtils.appContext.getResources().getString(R.string.raggio) + (BranchFragment.raggio.equals("") ? "Km " : BranchFragment.raggio));

        // An empty field centers the search on the last device fix, and with no fix nothing is
        // refreshed; otherwise the typed text is geocoded again, and searchByAddress reads raggio
        // itself.
        if (clickListener.fragment.searchField.getText().toString().isEmpty())
        {
            Location location = clickListener.fragment.lastLocation;
            if (location != null)
                clickListener.fragment.mostraFiliali(location, BranchFragment.raggio);
        }
        else
            clickListener.fragment.searchByAddress(clickListener.fragment.searchField.getText().toString());
    }
}
