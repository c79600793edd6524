/*
 * Handles the delete button on an archive row by opening the fragment's confirm dialog with the
 * delete-search title and the removal-confirmation message, passing the row's view holder and a
 * true flag through unchanged.
 */
package app.tracking;

import android.view.View;

import com.gecod.bartolini.activity.R;

import app.brt.AppUtils;

public final class DeleteClickListener implements View.OnClickListener {
    public final ArchiveFragment.ArchiveAdapter adapter;
    public final ArchiveFragment.ArchiveAdapter.ArchiveViewHolder viewHolder;

    public DeleteClickListener(ArchiveFragment.ArchiveAdapter adapter, ArchiveFragment.ArchiveAdapter.ArchiveViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.showConfirmDialog(adapter.fragment.getActivity(),
                         AppUtils.appContext.getResources().getString(R.string.elimina_ricerca),
                         AppUtils.appContext.getResources().getString(R.string.conferma_rimozione), viewHolder, true);
    }
}
