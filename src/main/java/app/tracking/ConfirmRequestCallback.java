/*
 * When a response is received, runs the fragment's ConfirmRequestTask with the string built from
 * its queryBuilder; the no-update outcome does nothing.
 */
package app.tracking;

import app.net.UpdateCheckCallback;

public final class ConfirmRequestCallback implements UpdateCheckCallback {

    public final PudoEditFragment fragment;

    public ConfirmRequestCallback(final PudoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNoUpdateNeeded() {

    }

    @Override
    public final void onVersionJsonReceived(final String jsonString) {
        (fragment.new ConfirmRequestTask(fragment.queryBuilder.build().toString())).execute();
    }
}
