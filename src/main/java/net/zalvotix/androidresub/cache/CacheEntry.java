package net.zalvotix.androidresub.cache;

/**
 * One put into the Cache: the key class and the value stored under it.
 */
public class CacheEntry<T> {
    final Class<T> cls;
    final T value;

    public CacheEntry(Class<T> cls, T value) {
        this.cls = cls;
        this.value = value;
    }
}
