/*
 * Holds the start_new_session preference for a CampaignState, keeping an in-memory copy beside the
 * stored value.
 */
package app.measurement;

import android.content.SharedPreferences;

import app.util.AppUtils;

public final class SessionStartPrefs {
    public final CampaignState owner;
    public final String preferenceKey;
    public final boolean defaultValue;
    public boolean pending;
    public boolean startNewSession;

    /**
     * Writes through: apply() queues the value to SharedPreferences and commits it asynchronously,
     * and the field is updated right after, so reads of startNewSession see the new value at once.
     */
    public final void saveStartNewSession(boolean value) {
        SharedPreferences.Editor edit = this.owner.getSharedPreferences().edit();
        edit.putBoolean(this.preferenceKey, value);
        edit.apply();
        this.startNewSession = value;
    }

    public SessionStartPrefs(CampaignState owner) {
        this.owner = owner;
        AppUtils.checkNotEmpty("start_new_session");
        this.preferenceKey = "start_new_session";
        this.defaultValue = true;
    }
}
