package net.zalvotix.androidresub.cache;

import io.reactivex.Observable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache stores key-value data where key is the class of the object.
 * If you want to override existing value you should use the same key.
 * <p>
 * Each {@link #put(Class, Object)} call will add a new element to the {@link #observe()} stream.
 */
public interface Cache {
    /**
     * Store after cast to T
     * Observable will emit new element
     *
     * @param cls   used as a key
     * @param value will be cast to the T next to the key
     * @param <T>   key, value type
     */
    <T> void put(final Class<T> cls, final T value);

    /**
     * @param cls used as key
     * @param <T> key, return value type
     * @return stored value will be cast to the T if it was not empty
     */
    <T> T get(final Class<T> cls);

    /**
     * Use this to observe updates.
     *
     * @return Observable will emit new elements after {@link #put(Class, Object)} calls
     */
    Observable<CacheEntry> observe();

    /**
     * @return copy of the cache
     */
    ConcurrentHashMap<Class<?>, Object> snapshot();
}
