/*
 * Created by ShipmentIdCallback with the SPEDIZIONE_ID it resolved, so the logged value is that id
 * and not the typed parcel code. The token falls back to an empty string when none is set.
 */
package app.tracking;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.net.UpdateCheckCallback;

/**
 * Callback that records a usage-log entry for the given shipment id once the request succeeds.
 */
public final class ShipmentCallback implements UpdateCheckCallback {

    public final ShipmentFragment fragment;
    public final String reference;

    public ShipmentCallback(final ShipmentFragment fragment, final String reference) {
        this.fragment = fragment;
        this.reference = reference;
    }

    /**
     * Without a response, nothing is logged.
     */
    @Override
    public final void onNoUpdateNeeded() {

    }

    @Override
    public final void onVersionJsonReceived(final String jsonString) {
        String userToken = AppGlobals.userToken;
        String token = userToken == null ? "" : userToken;
        String randomId = AppUtils.generateRandomId();
        fragment.sendUsageLog("N",
                reference, token, randomId);
    }
}
