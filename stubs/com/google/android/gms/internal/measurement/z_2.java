/*
 * Stand-in for Google's Gservices settings cache (Google Play services is not rebuilt): values
 * are read from the Gservices content provider by key and cached per provider version.
 */
package com.google.android.gms.internal.measurement;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class z_2 {
    /** The Gservices content provider. */
    public static final Uri a = Uri.parse("content://com.google.android.gsf.gservices");
    /** Texts read as true and as false. */
    public static final Pattern c = Pattern.compile("^(1|true|t|on|yes|y)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern d = Pattern.compile("^(0|false|f|off|no|n)$", Pattern.CASE_INSENSITIVE);
    /** Cached booleans by key. */
    public static final HashMap<String, Boolean> g = new HashMap<>();
    /** The cache's version: a new object each time the cache is reset. */
    public static Object k;
    static final HashMap<String, String> strings = new HashMap<>();
    static ContentResolver resolver;

    private z_2() {}

    /** Starts the cache for this resolver, or resets it when the resolver changes. */
    public static synchronized void c(ContentResolver contentResolver) {
        if (resolver != contentResolver || k == null) {
            resolver = contentResolver;
            g.clear();
            strings.clear();
            k = new Object();
        }
    }

    /** The cached value of key, or null when it is not cached or equals the default. */
    public static synchronized <T> T a(HashMap<String, T> cache, String key, T defaultValue) {
        if (cache.containsKey(key)) {
            T value = cache.get(key);
            return value != null ? value : defaultValue;
        }
        return null;
    }

    /** The raw text of key, from the cache or the provider; null when the provider has none. */
    public static String b(ContentResolver contentResolver, String key) {
        synchronized (z_2.class) {
            c(contentResolver);
            if (strings.containsKey(key)) {
                return strings.get(key);
            }
        }
        String value = null;
        try (Cursor cursor = contentResolver.query(a, null, null, new String[] {key}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            value = null;
        }
        synchronized (z_2.class) {
            strings.put(key, value);
        }
        return value;
    }

    /** Stores value for key when the cache is still at version. */
    public static synchronized <T> void e(Object version, HashMap<String, T> cache, String key, T value) {
        if (version == k) {
            cache.put(key, value);
        }
    }
}
