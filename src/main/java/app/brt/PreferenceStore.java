package app.brt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences; the search history is one string under ARCHIVE_KEY.
 */
public final class PreferenceStore {
    /**
     * The same string names the preferences file and the key the history is stored under.
     */
    public static final String ARCHIVE_KEY = "Bartolini_ARCHIVIO_PREF_MANAGER";

    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(ARCHIVE_KEY, Context.MODE_PRIVATE);
    }

    /** Stores the whole search history. */
    public void save(String archive) {
        // apply() writes asynchronously, and the new value replaces the whole stored history.
        preferences.edit().putString(ARCHIVE_KEY, archive).apply();
    }
}
