/*
 * Once a response arrives, sends a usage log of kind "N" for the text in brtCodeInput, with the
 * user token (an empty string when unset) and a fresh random id. The other outcome does nothing.
 */
package app.tracking;

import app.brt.AppGlobals;
import app.brt.AppUtils;
import app.net.UpdateCheckCallback;

public final class SearchCallback implements UpdateCheckCallback {

    public final ShipmentFragment fragment;

    public SearchCallback(final ShipmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onNoUpdateNeeded() {

    }

    @Override
    public final void onVersionJsonReceived(final String jsonString) {
        String code = fragment.brtCodeInput.getText().toString();
        String userToken = AppGlobals.userToken;
        String token = userToken == null ? "" : userToken;
        String randomId = AppUtils.generateRandomId();
        fragment.sendUsageLog("N", code, token, randomId);
    }
}
