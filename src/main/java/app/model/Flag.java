package app.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.internal.measurement.e0_2;
import com.google.android.gms.internal.measurement.i0_2;
import com.google.android.gms.internal.measurement.z_2;

import app.xml.XmlNode;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Two roles: a parsed pudo flag with a Destination key, or a string key read as a boolean
 * through e(), which casts key to String.
 */
public final class Flag implements i0_2 {
    public final boolean available;
    public Object key;

    public Flag(XmlNode tree) {
        available = tree.getBoolean("available");

        XmlNode pudoNode = tree.getNode("pudoPoints");

        if (pudoNode != null) {
            // In the tree form key is not a String, so calling e() on such a Flag throws
            // ClassCastException.
            key = new Destination(pudoNode, 1);
        }
    }

    public Flag(String key) {
        this.key = key;
        available = false;
    }

    @Override
    public final Object e() {
        String name = (String) key;
        boolean value = available;
        ContentResolver contentResolver = e0_2.g.getContentResolver();
        Uri uri = z_2.a;
        Object version;
        // The refresh and version read share one lock so the version matches the refreshed state.
        synchronized (z_2.class) {
            z_2.c(contentResolver);
            version = z_2.k;
        }
        HashMap<String, Boolean> hashMap = z_2.g;
        // A non-null cached entry returns at once without reading the resolver.
        Boolean cached = (Boolean) z_2.a(hashMap, name, value);
        if (cached != null) {
            return cached;
        }
        String raw = z_2.b(contentResolver, name);
        // A value matching neither pattern logs a warning and leaves the default, stored with a
        // null cached entry.
        if (raw != null && !raw.equals("")) {
            Pattern pattern = z_2.c;
            if (pattern.matcher(raw).matches()) {
                cached = true;
                value = true;
            } else {
                Pattern pattern2 = z_2.d;
                if (pattern2.matcher(raw).matches()) {
                    cached = false;
                    value = false;
                } else {
                    Log.w("Gservices", "attempt to read gservices key " + name + " (value \"" + raw + "\") as boolean");
                }
            }
        }
        // Store the outcome against the version read above.
        z_2.e(version, hashMap, name, cached);
        return value;
    }
}
