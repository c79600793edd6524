package app.branch;

import android.view.View;

import app.brt.AppGlobals;
import com.geocod.bartolini.activity.BRT_Activity_Main;
import app.dialog.ConfirmDialog;

/**
 * Runs the cancel request once the user confirms in the dialog.
 */
public final class CancelConfirmListener implements ConfirmDialog.ConfirmListener
{
   public final PickupBookingFragment fragment;
   public final String type;
   public final String code;

   @Override
   public final void onConfirm(ConfirmDialog dialog)
   {
      dialog.dismiss();

      ((BRT_Activity_Main)fragment.getActivity()).getSpinnerLayout().setVisibility(View.VISIBLE);
      // Assumes AppGlobals.booking and its inner booking are still set; the cancel button is only labelled for
      // cancellation when both exist.
      fragment.new CancelBookingTask(
            AppGlobals.prenotaRitiroUrl + "/" + type + "/" + code,
            AppGlobals.booking.booking.confirmationCode
      ).execute();
   }

   public CancelConfirmListener(PickupBookingFragment fragment, String type, String code)
   {
      this.fragment = fragment;
      this.type = type;
      this.code = code;
   }
}
