/*
 * A dialog that lists pickup days in a horizontal list. It records which day was tapped in
 * selectedIndex and selectedDate. When it closes, it forwards the dismissal to an optional
 * dismissListener, which reads those fields. The caller must set dates before the view is created.
 * Setting dismissListener at any time before dismissal is enough.
 */
package app.branch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.PickupSlots;
import app.net.ViewClickListener;
import com.gecod.bartolini.activity.R;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public final class DateListDialog extends DialogFragment
{
   public DialogInterface.OnDismissListener dismissListener;
   public ArrayList<PickupSlots.DaySchedule> dates;
   /**
    * Stays -1 until a row is tapped. It is still -1 if the dialog is closed without a choice, and
    * readers use that to ignore the dismissal.
    */
   public int selectedIndex;
   public String selectedDate;
   public RecyclerView datesList;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View content = inflater.inflate(R.layout.layout_items, container, false);
      datesList = (RecyclerView)content.findViewById(R.id.rl_recycle);
      datesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
      datesList.setHasFixedSize(true);
      View closeBtn = content.findViewById(R.id.textView54);
      // The close button dismisses the dialog without touching selectedIndex, so it stays -1.
      closeBtn.setOnClickListener(new ViewClickListener(3, this));

      // dates starts as an empty list, so with no days given the list is empty rather than
      // missing.
      if (dates != null)
      {
         DateListAdapter adapter = new DateListAdapter(dates, getActivity(), this);
         datesList.setAdapter(adapter);
      }

      return content;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface)
   {
      // The base dismissal runs first. The listener then sees the selection fields as the row
      // click left them.
      super.onDismiss(dialogInterface);
      if (dismissListener != null)
      {
         dismissListener.onDismiss(dialogInterface);
      }
   }

   public DateListDialog()
   {
      this.dates = new ArrayList<>();
      this.selectedIndex = -1;
   }
}
