package app.tracking;

import app.dialog.ConfirmDialog;

/**
 * Dialog click listener that just closes the dialog it is attached to.
 */
public final class DismissListener implements ConfirmDialog.ConfirmListener {

    public final int kind;

    public DismissListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConfirm(final ConfirmDialog dialog) {
        // Both branches dismiss the dialog, so kind does not change the behaviour.
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
