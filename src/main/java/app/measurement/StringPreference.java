/*
 * Caches a string kept in the store's shared preferences under a non-empty key. set writes through
 * apply and remembers the value, so repeating the same value skips a write.
 */
package app.measurement;

import android.content.SharedPreferences;

import app.util.AppUtils;

public final class StringPreference {
    public final String key;
    public boolean loaded;
    public String value;
    public final CampaignState store;

    public StringPreference(CampaignState store, String key) {
        this.store = store;
        AppUtils.checkNotEmpty(key);
        this.key = key;
    }

    public void set(String value) {
        // A value that stringsEqual judges equal to the loaded cache is not written again.
        if (this.loaded && MeasurementUtils.stringsEqual(value, this.value)) {
            return;
        }
        SharedPreferences.Editor editor = store.getSharedPreferences().edit();
        editor.putString(key, value);
        editor.apply();
        // Marking loaded here makes a repeated set of the same value, such as "a" then "a", return
        // early.
        this.loaded = true;
        this.value = value;
    }

}
