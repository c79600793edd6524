/*
 * Handles a tap on the cancel-booking control of PickupBookingFragment. When a global booking
 * exists it asks for confirmation in a centred dialog; otherwise it opens the shipment screen
 * instead. The type and code given at construction are used only by the dialog's positive action,
 * CancelConfirmListener, so the same listener instance always cancels the same booking.
 */
package app.branch;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.gecod.bartolini.activity.R;

import app.brt.AppGlobals;
import app.tracking.ShipmentFragment;
import app.dialog.Alignment;
import app.dialog.ConfirmDialog.ConfirmDialogBuilder;

public final class CancelBookingClickListener implements View.OnClickListener {
    public final PickupBookingFragment fragment;
    public final String type;
    public final String code;

    public CancelBookingClickListener(PickupBookingFragment fragment, String type, String code) {
        this.fragment = fragment;
        this.type = type;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        // Check if a booking exists
        if(AppGlobals.booking != null && AppGlobals.booking.booking != null) {
            // Initialize the confirm dialog
            String text = fragment.getActivity().getResources().getString(R.string.annullaprenotazione);
            String message = fragment.getActivity().getResources().getString(R.string.testo_annulla_prenotazione);
            Context context = fragment.getActivity();
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);

            // Set the dialog to show
            builder.message = message;
            // An empty title string leaves the builder's default title in place.
            if(!text.isEmpty())
                builder.title = text;

            builder.titleAlignment = Alignment.CENTER;
            builder.messageAlignment = Alignment.CENTER;
            builder.buttonsAlignment = Alignment.CENTER;
            builder.backgroundColor = context.getResources().getColor(R.color.cl_bianco);
            builder.messageColor = context.getResources().getColor(R.color.cl_nero);
            // The dialog can be dismissed without choosing a button, in which case nothing is
            // cancelled.
            builder.cancelable = true;
            builder.positiveText = fragment.getActivity().getResources().getString(R.string.procedi);
            builder.negativeText = fragment.getActivity().getResources().getString(R.string.annulla);
            builder.setButtonColor(context.getResources().getColor(R.color.cl_rosso));
            // The type and code are passed through so the positive button cancels the booking this
            // listener was built with.
            builder.onPositive = new CancelConfirmListener(this.fragment, this.type, this.code);
            builder.show();
        }
        else { // Show the shipment page
            ShipmentFragment shipmentFragment = new ShipmentFragment();

            // Uses the activity's fragment manager rather than the parent one, and the replacement
            // joins the back stack, so Back returns to the booking screen.
            FragmentManager fragmentManager = this.fragment.getActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameContent, shipmentFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
