/*
 * Records the tapped day in the dialog as both the date string and the list position, then closes
 * the dialog. Closing it triggers the dismiss listener.
 */
package app.branch;

import android.view.View;

public final class DateItemClickListener implements View.OnClickListener
{
   public final DateListAdapter adapter;
   public final int position;

   @Override
   public final void onClick(View view)
   {
      adapter.dialog.selectedDate = adapter.items.get(position).date;
      // The position must line up with AppGlobals.pickupSlots.slots, because DateDismissListener
      // uses it to look up that day's hours.
      adapter.dialog.selectedIndex = position;
      adapter.dialog.dismiss();
   }

   public DateItemClickListener(DateListAdapter adapter, int position)
   {
      this.adapter = adapter;
      this.position = position;
   }
}
