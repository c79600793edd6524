/*
 * Handles a tap on a time slot row. It copies the row's visible text into the dialog as the chosen
 * time and closes the dialog, which triggers the dialog's dismiss listener.
 */
package app.branch;

import android.view.View;

public final class TimeItemClickListener implements View.OnClickListener
{
   public final TimeSlotAdapter adapter;
   public final TimeSlotAdapter.TimeSlotViewHolder holder;

   @Override
   public final void onClick(View view)
   {
      // The text is read from the row's view, so the stored value is exactly the string the
      // adapter bound there.
      adapter.dialog.selectedTime = holder.label.getText().toString();
      adapter.dialog.dismiss();
   }

   public TimeItemClickListener(TimeSlotAdapter adapter, TimeSlotAdapter.TimeSlotViewHolder holder, int position)
   {
      this.adapter = adapter;
      this.holder = holder;
   }
}
