/*
 * Rebuilds the archive list on confirmation: it dismisses the dialog, wraps the fragment's current
 * entries and the reload flag given at construction in a new adapter, and installs that adapter on
 * the recycler view.
 */
package app.tracking;

import java.util.ArrayList;

import app.model.ArchiveEntry;
import app.dialog.ConfirmDialog;

public final class ListRefreshCallback implements ConfirmDialog.ConfirmListener {
    public final boolean reload;
    public final ArchiveFragment fragment;

    public ListRefreshCallback(ArchiveFragment fragment, boolean reload) {
        this.fragment = fragment;
        this.reload = reload;
    }

    @Override
    public void onConfirm(ConfirmDialog d) {
        d.dismiss();
        final ArrayList<ArchiveEntry> items = fragment.archiveItems;
        fragment.adapter = fragment.new ArchiveAdapter(items, reload);
        fragment.recyclerView.setAdapter(fragment.adapter);
    }
}
