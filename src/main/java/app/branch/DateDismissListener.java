package app.branch;

import android.content.DialogInterface;

import app.brt.AppGlobals;
import app.brt.AppUtils;

import java.util.ArrayList;

/**
 * Copies the picked date into the form and loads that day's hours for the time picker.
 */
public final class DateDismissListener implements DialogInterface.OnDismissListener
{
   public final DateClickListener clickListener;

   @Override
   public final void onDismiss(DialogInterface dialogInterface)
   {
      PickupBookingFragment fragment = clickListener.fragment;
      DateListDialog dialog = fragment.dateDialog;
      // -1 means the dialog was closed without picking a date
      if (dialog.selectedIndex != -1)
      {
         fragment.dateText.setText(AppUtils.reformatDate(dialog.selectedDate));
         // Uses the dialog index into the pickup slots, so the list shown must match
         // pickupSlots.slots in order.
         fragment.dayHours = AppGlobals.pickupSlots.slots.get(dialog.selectedIndex).hours;

         // A day with null hours becomes an empty list, which the time picker reports as having no
         // hours.
         if (fragment.dayHours == null) fragment.dayHours = new ArrayList<>();
      }
   }

   public DateDismissListener(DateClickListener clickListener)
   {
      this.clickListener = clickListener;
   }
}
