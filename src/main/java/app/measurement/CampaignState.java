/*
 * Names the measurement preferences and, with the shared logger and thread check, hands them to
 * the preference objects built from this instance. The SharedPreferences file is opened on first
 * use through getSharedPreferences.
 */
package app.measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** The measurement preferences: session and campaign times, saved values, the app instance id. */
public final class CampaignState {
    public final MeasurementContext owner;
    public boolean initialized;
    public SharedPreferences cachedPreferences;
    public final LongPreference totalTime = new LongPreference(this, "time_active", 0);
    public final LongPreference firstSeenTime = new LongPreference(this, "first_seen_time", 0);
    public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time", 0);
    public final LongPreference firstOpenLogged = new LongPreference(this, "first_open_logged", 0);
    public final LongPreference lastCampaignTime = new LongPreference(this, "last_campaign_time", 0);
    public final LongPreference lastPauseTime = new LongPreference(this, "last_pause_time", 0);
    /**
     * sessionTimeout and sessionLength default to 1,800,000, while every other long preference
     * defaults to 0.
     */
    public final LongPreference sessionTimeout = new LongPreference(this, "session_timeout", 1_800_000L);
    public final LongPreference elapsedTime = new LongPreference(this, "session_elapsed_time", 0);
    public final LongPreference sessionLength = new LongPreference(this, "session_length", 1_800_000L);
    public final StringPreference savedValue = new StringPreference(this, "previous_screen");
    public final StringPreference appInstanceIdPref = new StringPreference(this, "app_instance_id");
    public final SessionStartPrefs startNewSession = new SessionStartPrefs(this);

    public CampaignState(MeasurementContext owner) {
        this.owner = owner;
    }

    /**
     * Opens the private preferences file; each call replaces the cached instance.
     */
    public void onInitialize() {
        cachedPreferences = owner.context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        // Opens the file on the first request; later calls reuse the cached instance.
        if (cachedPreferences == null) {
            onInitialize();
        }
        return cachedPreferences;
    }

    /**
     * Hands the check to the owning context's shared executor.
     */
    public void checkOnWorkerThread() {
        owner.executor.checkOnWorkerThread();
    }

    public AppLogger getLogger() {
        return owner.logger;
    }
}
