/*
 * On dialog confirmation, starts the fragment's FilialeInfoTask with the in-flight brtCode and
 * with prenotaRitiroUrl followed by "/B/" and that same code.
 */
package app.tracking;

import app.brt.AppGlobals;
import app.dialog.ConfirmDialog;

public final class BookPickupCallback implements ConfirmDialog.ConfirmListener {

    public final PudoEditFragment fragment;

    public BookPickupCallback(final PudoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm(ConfirmDialog dialog) {
        (fragment.new FilialeInfoTask(AppGlobals.inflightOptions.brtCode, AppGlobals.prenotaRitiroUrl + "/B/"
                + AppGlobals.inflightOptions.brtCode)).execute();
    }
}
