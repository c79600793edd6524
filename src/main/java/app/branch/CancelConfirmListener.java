package app.branch;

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

      PickupBookingFragment frag = fragment;
      ((BRT_Activity_Main)frag.getActivity()).getSpinnerLayout().setVisibility(0);
      PickupBookingFragment innerFrag = CancelConfirmListener.this.fragment;
      // Assumes AppGlobals.booking and its inner booking are still set; the cancel button is only labelled for
      // cancellation when both exist.
      innerFrag.new CancelBookingTask(
            AppGlobals.prenotaRitiroUrl + "/" + type + "/" + code,
            AppGlobals.booking.booking.confirmationCode
      ).execute(new Void[0]);
   }

   public CancelConfirmListener(PickupBookingFragment fragment, String type, String code)
   {
      this.fragment = fragment;
      this.type = type;
      this.code = code;
   }
}
