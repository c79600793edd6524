package app.branch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brt.AppUtils;
import app.model.PickupSlots;

import com.gecod.bartolini.activity.R;

import java.util.ArrayList;

/**
 * Adapter for the list of pickup days in DateListDialog. Each row shows a reformatted date on
 * alternating grey and white backgrounds. Tapping a row stores the choice in the owning dialog
 * through DateItemClickListener. The items are the list the dialog holds, passed in unchanged.
 */
public final class DateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
   public final Activity activity;
   public final ArrayList<PickupSlots.DaySchedule> items;
   public final DateListDialog dialog;
   /**
    * Holds the last day bound, not the user's pick. The pick is kept in the dialog.
    */
   public PickupSlots.DaySchedule selectedItem;

   public static final class DateViewHolder extends RecyclerView.ViewHolder
   {
      public final TextView label;

      public DateViewHolder(View itemView)
      {
         super(itemView);
         label = (TextView)itemView.findViewById(R.id.txt_title);
      }
   }

   @Override
   public final int getItemCount()
   {
      return items.size();
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(R.layout.item_fasce_orarie, parent, false);
      return new DateViewHolder(itemView);
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
   {
      DateViewHolder holder = (DateViewHolder)viewHolder;
      selectedItem = items.get(index);

      // alternating row colours
      int backgroundColor;
      // Even positions are grey and odd ones white. For example, index 0 is grey, 1 is white and 2
      // is grey again.
      if (index % 2 == 0)
      {
         backgroundColor = activity.getResources().getColor(R.color.cl_grey);
      }
      else
      {
         backgroundColor = activity.getResources().getColor(R.color.cl_bianco);
      }
      holder.label.setBackgroundColor(backgroundColor);

      // A null entry gets no text and no new listener.
      if (selectedItem != null)
      {
         String dateLabel = AppUtils.reformatDate(items.get(index).date);
         holder.label.setText(dateLabel);
         // A new listener with this row's index is set on every bind, so recycled views never keep
         // an old position.
         holder.label.setOnClickListener(new DateItemClickListener(this, index));
      }
   }

   public DateListAdapter(ArrayList<PickupSlots.DaySchedule> items, androidx.fragment.app.FragmentActivity activity, DateListDialog dialog)
   {
      this.activity = activity;
      this.items = items;
      this.dialog = dialog;
   }
}
