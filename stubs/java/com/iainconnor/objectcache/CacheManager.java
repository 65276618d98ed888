// Stand-in for com.iainconnor.objectcache's CacheManager: objects kept as Gson JSON with an expiry time in a DiskCache.
package com.iainconnor.objectcache;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

public class CacheManager {

    public enum ExpiryTimes {
        ONE_SECOND(1),
        ONE_MINUTE(60),
        ONE_HOUR(3600),
        ONE_DAY(86400),
        ONE_WEEK(604800),
        ONE_MONTH(2592000),
        ONE_YEAR(31536000);

        private final int seconds;

        ExpiryTimes(int seconds) {
            this.seconds = seconds;
        }

        public int asSeconds() {
            return seconds;
        }
    }

    // What is stored under a key: the object's JSON (null for a null object) and when it expires.
    private static class Entry {
        String json;
        long expiresAtMillis; // <= 0: never
    }

    private static CacheManager instance;

    private final DiskCache diskCache;
    private final Gson gson = new Gson();

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    /** One manager per process: the first DiskCache given is kept, later ones are ignored. */
    public static synchronized CacheManager getInstance(DiskCache diskCache) {
        if (instance == null) {
            instance = new CacheManager(diskCache);
        }
        return instance;
    }

    /** True for any entry stored under the key, expired or not. */
    public boolean exists(String key) {
        try {
            return diskCache.contains(key);
        } catch (IOException e) {
            return false;
        }
    }

    /** A new copy of the stored object, or null when it is missing, expired, stored as null or unreadable. */
    public Object get(String key, Class objectClass, Type objectType) {
        try {
            String value = diskCache.getValue(key);
            if (value == null) {
                return null;
            }
            Entry entry = gson.fromJson(value, Entry.class);
            if (entry.expiresAtMillis > 0 && entry.expiresAtMillis < System.currentTimeMillis()) {
                return null;
            }
            if (entry.json == null) {
                return null;
            }
            return gson.fromJson(entry.json, objectType != null ? objectType : objectClass);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the object (null too); an expiry of 0 or less never expires. An expired entry is never handed out,
     * so allowSoftExpiry changes nothing here. False when storing failed.
     */
    public boolean put(String key, Object object, int expiryTimeSeconds, boolean allowSoftExpiry) {
        try {
            Entry entry = new Entry();
            entry.json = object != null ? gson.toJson(object) : null;
            entry.expiresAtMillis = expiryTimeSeconds > 0
                    ? System.currentTimeMillis() + expiryTimeSeconds * 1000L : 0;
            diskCache.setKeyValue(key, gson.toJson(entry));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void clear() throws IOException {
        diskCache.clearCache();
    }
}
