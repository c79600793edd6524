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
      DateClickListener listener = clickListener;

      PickupBookingFragment fragment = listener.fragment;
      DateListDialog dialog = fragment.dateDialog;
      // -1 means the dialog was closed without picking a date
      if (dialog.selectedIndex != -1)
      {
         fragment.dateText.setText(AppUtils.reformatDate(dialog.selectedDate));
         PickupBookingFragment frag = listener.fragment;
         // Uses the dialog index into the session slots, so the list shown must match
         // session.slots in order.
         frag.selectedDates = AppGlobals.pickupSlots.slots.get(frag.dateDialog.selectedIndex).hours;

         // A day with null hours becomes an empty list, which the time picker reports as having no
         // hours.
         if (listener.fragment.selectedDates == null) listener.fragment.selectedDates = new ArrayList<>();
      }
   }

   public DateDismissListener(DateClickListener clickListener)
   {
      this.clickListener = clickListener;
   }
}
