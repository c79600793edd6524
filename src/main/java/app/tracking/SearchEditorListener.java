package app.tracking;

import android.view.KeyEvent;

/**
 * Editor-action listener that clicks the fragment's help link and returns false,
 * so the action is not consumed.
 */
public final class SearchEditorListener implements android.widget.TextView.OnEditorActionListener {

    public final ShipmentFragment fragment;

    public SearchEditorListener(final ShipmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(android.widget.TextView view, int actionId, KeyEvent event) {
        // Forwarding the editor action to the help link makes the keyboard action start the same
        // search as a tap on that link.
        fragment.helpLink.performClick();
        // Returning false leaves the action unconsumed, so default handling such as closing the
        // keyboard still runs.
        return false;
    }
}
