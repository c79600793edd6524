/*
 * Caches a long value kept in the store's shared preferences under a non-empty key. It is read
 * lazily on the first get and written on each set.
 */
package app.measurement;

import android.content.SharedPreferences;

import app.util.AppUtils;

public final class LongPreference {
    public final String key;
    public final long defaultValue;
    public boolean loaded;
    public long value;
    public final CampaignState store;

    public LongPreference(CampaignState store, String key,
                          long defaultValue) {
        this.store = store;
        AppUtils.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public long get() {
        // Only the first call reads preferences. Later calls return the cache, even if the
        // preference was changed elsewhere.
        if (!loaded) {
            loaded = true;
            value = store.getSharedPreferences()
                    .getLong(key, defaultValue);
        }
        return value;
    }

    public void set(long value) {
        SharedPreferences.Editor editor = store.getSharedPreferences().edit();
        editor.putLong(key, value);
        // apply updates the in-memory preferences at once and writes to disk later.
        editor.apply();
        // loaded is not set here, so a get before any load still reads the preference, which
        // already holds this value after apply.
        this.value = value;
    }

}
