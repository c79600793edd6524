/*
 * Shows a list of pickup-point locations and opens a detail screen for the one tapped. Each bound
 * row shows the location's point name and address. Each row also gets a BranchClickListener that
 * holds this adapter and the row index. On a tap, that listener reads the location back from the
 * list and hands it, with the adapter's fragment manager, to the detail screen.
 */
package app.branch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gecod.bartolini.activity.R;

import java.util.ArrayList;

import app.model.PudoLocation;

public final class BranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
   /**
    * The list is stored as given, so it must not change without a matching adapter notification,
    * or tapping a row may read the wrong index.
    */
   public final ArrayList<PudoLocation> branches;
   public final androidx.fragment.app.FragmentManager fragmentManager;
   /**
    * Holds the last item bound, not a user choice. It changes every time a row scrolls into view.
    */
   public PudoLocation selectedBranch;

   public static final class BranchViewHolder extends RecyclerView.ViewHolder
   {
      public final TextView titleText;
      public final RelativeLayout itemLayout;
      public final TextView elementText;

      public BranchViewHolder(View itemView)
      {
         super(itemView);
         titleText = (TextView)itemView.findViewById(R.id.txt_title);
         itemLayout = (RelativeLayout)itemView.findViewById(R.id.rl_item);
         elementText = (TextView)itemView.findViewById(R.id.txt_element);
      }
   }

   @Override
   public final int getItemCount()
   {
      return branches.size();
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View itemView = inflater.inflate(R.layout.item_list_filiali, parent, false);
      return new BranchViewHolder(itemView);
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
   {
      BranchViewHolder holder = (BranchViewHolder)viewHolder;
      selectedBranch = branches.get(index);

      holder.titleText.setText(selectedBranch.pointName);

      String address = selectedBranch.address;
      holder.elementText.setText(address);

      // The index is fixed at bind time, so the listener reads the location from this position
      // when it fires.
      BranchClickListener clickListener = new BranchClickListener(this, index);
      holder.itemLayout.setOnClickListener(clickListener);
   }

   public BranchAdapter(ArrayList<PudoLocation> branches, androidx.fragment.app.FragmentManager fragmentManager)
   {
      this.branches = branches;
      this.fragmentManager = fragmentManager;
   }
}
