package app.model;

import android.content.ContentResolver;
import android.util.Log;

import com.google.android.gms.internal.measurement.FlagContext;
import com.google.android.gms.internal.measurement.FlagLoader;
import com.google.android.gms.internal.measurement.GservicesCache;

import app.xml.XmlNode;

import java.util.HashMap;

/**
 * Two roles: a parsed pudo flag with a Destination key, or a string key read as a boolean
 * through load(), which casts key to String.
 */
public final class Flag implements FlagLoader {
    public final boolean available;
    public Object key;

    public Flag(XmlNode tree) {
        available = tree.getBoolean("available");

        XmlNode pudoNode = tree.getNode("pudoPoints");

        if (pudoNode != null) {
            // In the tree form key is not a String, so calling load() on such a Flag throws
            // ClassCastException.
            key = new Destination(pudoNode, 1);
        }
    }

    public Flag(String key) {
        this.key = key;
        available = false;
    }

    @Override
    public final Object load() {
        String name = (String) key;
        boolean value = available;
        ContentResolver contentResolver = FlagContext.context.getContentResolver();
        Object version;
        // The refresh and version read share one lock so the version matches the refreshed state.
        synchronized (GservicesCache.class) {
            GservicesCache.ensureCache(contentResolver);
            version = GservicesCache.version;
        }
        HashMap<String, Boolean> hashMap = GservicesCache.booleans;
        // A non-null cached entry returns at once without reading the resolver.
        Boolean cached = GservicesCache.getCached(hashMap, name, value);
        if (cached != null) {
            return cached;
        }
        String raw = GservicesCache.getString(contentResolver, name);
        // A value matching neither pattern logs a warning and leaves the default, stored with a
        // null cached entry.
        if (raw != null && !raw.equals("")) {
            if (GservicesCache.TRUE_PATTERN.matcher(raw).matches()) {
                cached = true;
                value = true;
            } else {
                if (GservicesCache.FALSE_PATTERN.matcher(raw).matches()) {
                    cached = false;
                    value = false;
                } else {
                    Log.w("Gservices", "attempt to read gservices key " + name + " (value \"" + raw + "\") as boolean");
                }
            }
        }
        // Store the outcome against the version read above.
        GservicesCache.putCached(version, hashMap, name, cached);
        return value;
    }
}
