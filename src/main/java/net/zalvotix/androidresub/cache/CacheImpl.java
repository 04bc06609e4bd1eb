/*
 * Class-keyed store in which put writes to a ConcurrentHashMap and then pushes the entry to a
 * subject, so observers see each write after it is stored.
 */
package net.zalvotix.androidresub.cache;

import io.reactivex.Observable;
import io.reactivex.subjects.Subject;

import java.util.concurrent.ConcurrentHashMap;

public class CacheImpl implements Cache {
    private final Subject<CacheEntry> subject;
    private ConcurrentHashMap<Class<?>, Object> cache;

    CacheImpl(final Subject<CacheEntry> subject) {
        this.cache = new ConcurrentHashMap<>();
        this.subject = subject;
    }

    @Override
    public <T> void put(final Class<T> cls, final T value) {
        // cls.cast throws ClassCastException for a mismatched value, and ConcurrentHashMap rejects
        // null, so neither failure reaches the subject.
        cache.put(cls, cls.cast(value));
        subject.onNext(new CacheEntry<>(cls, value));
    }

    @Override
    public <T> T get(final Class<T> cls) {
        return cls.cast(cache.get(cls));
    }

    @Override
    public Observable<CacheEntry> observe() {
        return subject.toSerialized();
    }

    @Override
    public ConcurrentHashMap<Class<?>, Object> snapshot() {
        return new ConcurrentHashMap<>(cache);
    }

}
