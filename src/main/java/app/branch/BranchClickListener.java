/*
 * Handles a tap on a branch row. It puts that row's location into the arguments of a new
 * PudoDetailFragment and swaps the fragment into the main content frame.
 */
package app.branch;

import android.os.Bundle;
import android.view.View;

import com.gecod.bartolini.activity.R;

public final class BranchClickListener implements View.OnClickListener
{
   public final BranchAdapter adapter;
   public final int position;

   @Override
   public final void onClick(View view)
   {
      androidx.fragment.app.Fragment fragment = new PudoDetailFragment();
      Bundle args = new Bundle();
      // The detail fragment has to read its location back under the key "filiale".
      args.putSerializable("filiale", adapter.branches.get(position));
      fragment.setArguments(args);
      androidx.fragment.app.FragmentManager fm = adapter.fragmentManager;
      androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
      transaction.replace(R.id.frameContent, fragment);
      // The transaction is added to the back stack, so Back returns to the list.
      transaction.addToBackStack(null);
      transaction.commit();
   }

   public BranchClickListener(BranchAdapter adapter, int position)
   {
      this.adapter = adapter;
      this.position = position;
   }
}
