/*
 * Static factory for Cache instances; each call builds an independent map and a fresh
 * PublishSubject.
 */
package net.zalvotix.androidresub.cache;

import androidx.annotation.NonNull;

import io.reactivex.subjects.PublishSubject;

public final class CacheFactory {
    private CacheFactory() {
    }

    @NonNull
    public static Cache newInstance() {
        return new CacheImpl(PublishSubject.create());
    }
}
