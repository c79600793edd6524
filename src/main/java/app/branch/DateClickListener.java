/*
 * Opens the date picker for the booking form. It first clears any earlier date, time and hours
 * list, then shows a DateListDialog filled with the pickup days, and attaches a
 * DateDismissListener that writes the choice back into the fragment.
 */
package app.branch;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import app.brt.AppGlobals;

public final class DateClickListener implements View.OnClickListener
{
   public final PickupBookingFragment fragment;

   @Override
   public final void onClick(View view)
   {
      // Once dayHours is cleared, the time field reports that no date is selected until a new date
      // is picked.
      fragment.dayHours = null;
      fragment.dateText.setText("");
      fragment.timeText.setText("");

      DateListDialog dateDialog = new DateListDialog();
      fragment.dateDialog = dateDialog;
      // Assumes pickup slots exist; with none this throws.
      dateDialog.dates = AppGlobals.pickupSlots.slots;
      dateDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
      fragment.dateDialog.show(fragment.getActivity().getSupportFragmentManager(), "fasceDateDialog");
      // The dismiss listener is set after show(); the dialog only reads it when it is dismissed.
      fragment.dateDialog.dismissListener = new DateDismissListener(DateClickListener.this);
   }

   public DateClickListener(PickupBookingFragment fragment)
   {
      this.fragment = fragment;
   }
}
