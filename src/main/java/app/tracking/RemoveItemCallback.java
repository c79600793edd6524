/*
 * Removes a confirmed row from the archive: it drops the holder's entry from the fragment's list,
 * tells the adapter, rewrites the saved archive string from the entries left, and leaves the
 * screen once none remain.
 */
package app.tracking;

import androidx.recyclerview.widget.RecyclerView;


import app.brt.AppUtils;
import app.model.ArchiveEntry;
import app.dialog.ConfirmDialog;

public final class RemoveItemCallback implements ConfirmDialog.ConfirmListener {
    public final RecyclerView.ViewHolder holder;
    public final ArchiveFragment fragment;

    public RemoveItemCallback(ArchiveFragment fragment, RecyclerView.ViewHolder holder) {
        this.fragment = fragment;
        this.holder = holder;
    }

    @Override
    public void onConfirm(ConfirmDialog d) {
        d.dismiss();
        // Read at confirmation time, so the position reflects any row moves since the dialog
        // opened.
        int position = holder.getAdapterPosition();
        fragment.archiveItems.remove(position);
        fragment.adapter.notifyItemRemoved(position);
        // Rebinding the rows from the removed position onward keeps their shown positions in step
        // with the list.
        fragment.adapter.notifyItemRangeChanged(position, fragment.archiveItems.size());
        // Rebuild the stored archive string
        String archiveString = "";
        // Each entry is stored as id|kind|code[|extra][|detail]; entries end with ";", e.g.
        // "5|0|ABC;6|1|DEF|2023;".
        // The list shows the newest first, while the archive string keeps the oldest first.
        for (int i = fragment.archiveItems.size() - 1; i >= 0; i--) {
            ArchiveEntry entry = fragment.archiveItems.get(i);
            String line = new StringBuilder(archiveString).append(entry.id).append("|")
                    .append(entry.kind).append("|")
                    .append(entry.code).toString();
            // Optional fields are written only when non-null, so an entry with detail but no extra
            // yields four fields, id|kind|code|detail.
            if (entry.extra != null) {
                line = line + "|" + entry.extra;
            }
            if (entry.detail != null) {
                line = line + "|" + entry.detail;
            }
            archiveString = line + ";";
        }
        AppUtils.appState.save(archiveString);
        if (fragment.archiveItems.isEmpty())
            fragment.getActivity().onBackPressed();
    }
}
