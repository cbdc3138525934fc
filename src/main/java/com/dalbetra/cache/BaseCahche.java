/*
 * All subclasses share one static Hashtable, so keys must differ across caches. Hashtable rejects
 * null keys and values with a NullPointerException.
 */
package com.dalbetra.cache;

import java.util.Hashtable;

public class BaseCahche {

    static Hashtable<String, Object> cachePool = new Hashtable<>();

    public static Object get(String key) {
        return cachePool.get(key);

    }

    public static <T> T getT(String key) {
        return (T) cachePool.get(key);

    }

    public static void set(String key, Object value) {
        cachePool.put(key, value);
    }

    public static void remove(String key) {
        if (cachePool.get(key) == null) return;
        cachePool.remove(key);
    }

    public static void clear() {
        cachePool.clear();

    }
}
