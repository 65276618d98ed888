// Stand-in for com.iainconnor.objectcache's DiskCache: string values on disk, kept by Jake Wharton's DiskLruCache.
package com.iainconnor.objectcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache {

    private static final long DEFAULT_SIZE = 10 * 1024 * 1024;

    private final File directory;
    private final int appVersion;
    private final long maxSize;
    private DiskLruCache cache;

    /**
     * The size goes to DiskLruCache as a byte limit (<= 0: 10 MiB). A different appVersion than the stored
     * one drops the old contents.
     */
    public DiskCache(File cacheDirectory, int appVersion, int cacheSizeBytes) throws IOException {
        this.directory = cacheDirectory;
        this.appVersion = appVersion;
        this.maxSize = cacheSizeBytes > 0 ? cacheSizeBytes : DEFAULT_SIZE;
        cache = DiskLruCache.open(directory, appVersion, 1, maxSize);
    }

    public synchronized boolean contains(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(diskKey(key));
        if (snapshot == null) {
            return false;
        }
        snapshot.close();
        return true;
    }

    /** The stored value, or null when there is none. */
    public synchronized String getValue(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(diskKey(key));
        if (snapshot == null) {
            return null;
        }
        try {
            return snapshot.getString(0);
        } finally {
            snapshot.close();
        }
    }

    public synchronized void setKeyValue(String key, String value) throws IOException {
        DiskLruCache.Editor editor = cache.edit(diskKey(key));
        if (editor == null) {
            throw new IOException("Entry is being edited: " + key);
        }
        editor.set(0, value);
        editor.commit();
        cache.flush();
    }

    public synchronized void clearCache() throws IOException {
        cache.delete();
        cache = DiskLruCache.open(directory, appVersion, 1, maxSize);
    }

    // DiskLruCache keys allow only [a-z0-9_-]; any string key is stored under its SHA-1.
    private static String diskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(Charset.forName("UTF-8")));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
