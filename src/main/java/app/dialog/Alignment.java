package app.dialog;

import android.view.Gravity;

/** Where a dialog's title, text or buttons sit. */
public enum Alignment {
    /**
     * CENTER centres horizontally only, so vertical placement is left unchanged.
     */
    START(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), END(Gravity.END);

    public final int gravity;

    Alignment(int gravity) {
        this.gravity = gravity;
    }
}
