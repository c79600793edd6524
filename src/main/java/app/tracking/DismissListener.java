package app.tracking;

/**
 * Dialog click listener that just closes the dialog it is attached to.
 */
public final class DismissListener implements q0.g_2.c_2 {

    public final int kind;

    public DismissListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void a(final q0.g_2 dialog) {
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
