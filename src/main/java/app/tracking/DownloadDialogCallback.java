package app.tracking;

import app.brt.AppGlobals;

public final class DownloadDialogCallback implements q0.g_2.c_2 {

    public final PudoEditFragment fragment;

    public DownloadDialogCallback(final PudoEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The booking id appears both as the task argument and as the "/B/<id>" suffix of the pickup
     * URL.
     */
    @Override
    public final void a(q0.g_2 dialog) {
        (fragment.new PickupRequestTask(AppGlobals.httpClient.bookingId, AppGlobals.prenotaRitiroUrl + "/B/"
                + AppGlobals.httpClient.bookingId)).execute();
    }
}
