/*
 * Adapter for the time slot list in TimeSlotDialog. Each row shows one hour string on alternating
 * grey and white backgrounds. Tapping a row passes its text to the dialog through
 * TimeItemClickListener. Null entries are shown blank and cannot be tapped.
 */
package app.branch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gecod.bartolini.activity.R;

import java.util.ArrayList;

public final class TimeSlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
   public final ArrayList<String> times;
   /**
    * Holds the last string bound, not the user's choice. The choice is kept in the dialog.
    */
   public String selectedTime;
   public final Activity activity;
   public final TimeSlotDialog dialog;

   public static final class TimeSlotViewHolder extends RecyclerView.ViewHolder
   {
      public final TextView label;

      public TimeSlotViewHolder(View itemView)
      {
         super(itemView);
         label = (TextView)itemView.findViewById(R.id.txt_title);
      }
   }

   @Override
   public final int getItemCount()
   {
      return times.size();
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(R.layout.item_fasce_orarie, parent, false);
      return new TimeSlotViewHolder(itemView);
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
   {
      TimeSlotViewHolder holder = (TimeSlotViewHolder)viewHolder;
      selectedTime = times.get(index);

      // alternating row colours
      int backgroundColor;
      // Even positions are grey and odd ones white, so index 0 is grey and index 1 is white.
      if (index % 2 == 0)
      {
         backgroundColor = activity.getResources().getColor(R.color.cl_grey);
      }
      else
      {
         backgroundColor = activity.getResources().getColor(R.color.cl_bianco);
      }
      holder.label.setBackgroundColor(backgroundColor);

      // A recycled view may still carry an earlier listener. The null branch clears both its text
      // and its listener so a blank row cannot return a stale time.
      if (selectedTime != null)
      {
         holder.label.setText(selectedTime);
         // The listener keeps a reference to the holder, so it reads whatever text the holder
         // shows at tap time.
         holder.label.setOnClickListener(new TimeItemClickListener(this, holder, index));
      }
      else
      {
         holder.label.setText("");
         holder.label.setOnClickListener(null);
      }
   }

   public TimeSlotAdapter(ArrayList<String> times, androidx.fragment.app.FragmentActivity activity, TimeSlotDialog dialog)
   {
      this.times = times;
      this.activity = activity;
      this.dialog = dialog;
   }
}
