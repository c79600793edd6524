/*
 * A dialog that lists time slot strings in a horizontal list. It stores the tapped string in
 * selectedTime and forwards its dismissal to an optional dismissListener. The caller sets times
 * before the view is created, and the listener reads selectedTime after the dialog closes.
 */
package app.branch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gecod.bartolini.activity.R;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public final class TimeSlotDialog extends DialogFragment
{
   public DialogInterface.OnDismissListener dismissListener;
   /**
    * Null until a row is tapped. Closing the dialog with the close button leaves it null.
    */
   public String selectedTime;
   public RecyclerView timesList;
   public ArrayList<String> times;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View content = inflater.inflate(R.layout.layout_items, container, false);
      timesList = (RecyclerView)content.findViewById(R.id.rl_recycle);
      timesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
      timesList.setHasFixedSize(true);
      View closeBtn = content.findViewById(R.id.textView54);
      // The close button dismisses the dialog without a choice. The dismiss listener still runs,
      // with selectedTime unchanged.
      closeBtn.setOnClickListener(new View.OnClickListener()
      {
         public final void onClick(View view)
         {
            TimeSlotDialog.this.dismiss();
         }
      });

      // times starts as an empty list, so with no times given the list shows nothing.
      if (times != null)
      {
         TimeSlotAdapter adapter = new TimeSlotAdapter(times, getActivity(), this);
         timesList.setAdapter(adapter);
      }

      return content;
   }

   @Override
   public final void onDismiss(DialogInterface dialogInterface)
   {
      // The base dismissal runs first, then the listener, which reads selectedTime as the row
      // click left it.
      super.onDismiss(dialogInterface);
      if (dismissListener != null)
      {
         dismissListener.onDismiss(dialogInterface);
      }
   }

   public TimeSlotDialog()
   {
      this.times = new ArrayList<>();
   }
}
