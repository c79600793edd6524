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

public final class GservicesCache {
    /** The Gservices content provider. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");
    /** Texts read as true and as false. */
    public static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|on|yes|y)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|off|no|n)$", Pattern.CASE_INSENSITIVE);
    /** Cached booleans by key. */
    public static final HashMap<String, Boolean> booleans = new HashMap<>();
    /** The cache's version: a new object each time the cache is reset. */
    public static Object version;
    static final HashMap<String, String> strings = new HashMap<>();
    static ContentResolver resolver;

    private GservicesCache() {}

    /** Starts the cache for this resolver, or resets it when the resolver changes. */
    public static synchronized void ensureCache(ContentResolver contentResolver) {
        if (resolver != contentResolver || version == null) {
            resolver = contentResolver;
            booleans.clear();
            strings.clear();
            version = new Object();
        }
    }

    /** The cached value of key, or null when it is not cached or equals the default. */
    public static synchronized <T> T getCached(HashMap<String, T> cache, String key, T defaultValue) {
        if (cache.containsKey(key)) {
            T value = cache.get(key);
            return value != null ? value : defaultValue;
        }
        return null;
    }

    /** The raw text of key, from the cache or the provider; null when the provider has none. */
    public static String getString(ContentResolver contentResolver, String key) {
        synchronized (GservicesCache.class) {
            ensureCache(contentResolver);
            if (strings.containsKey(key)) {
                return strings.get(key);
            }
        }
        String value = null;
        try (Cursor cursor = contentResolver.query(CONTENT_URI, null, null, new String[] {key}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            value = null;
        }
        synchronized (GservicesCache.class) {
            strings.put(key, value);
        }
        return value;
    }

    /** Stores value for key when the cache is still at version. */
    public static synchronized <T> void putCached(Object cacheVersion, HashMap<String, T> cache, String key, T value) {
        if (cacheVersion == version) {
            cache.put(key, value);
        }
    }
}
