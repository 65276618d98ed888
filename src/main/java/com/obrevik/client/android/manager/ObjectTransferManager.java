/*
 * A process-wide map, synchronized on the class, for passing objects between screens.
 */
package com.obrevik.client.android.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next. Reading an entry removes it, so a value left by an
 * earlier screen cannot be picked up by a later one; containsKey only looks. Null values are
 * allowed.
 */
public final class ObjectTransferManager {

    private static final Map<String, Object> objects = new HashMap<String, Object>();

    private ObjectTransferManager() {
    }

    public static synchronized void putObject(String key, Object value) {
        objects.put(key, value);
    }

    /**
     * A missing key and a stored null both return null; containsKey tells them apart before the
     * read removes the entry.
     */
    public static synchronized Object getObject(String key) {
        return objects.remove(key);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getTypedObject(String key) {
        // The cast is unchecked: a wrong type fails with ClassCastException at the caller's
        // assignment, and the entry is already gone by then.
        return (T) objects.remove(key);
    }

    public static synchronized boolean containsKey(String key) {
        return objects.containsKey(key);
    }
}
