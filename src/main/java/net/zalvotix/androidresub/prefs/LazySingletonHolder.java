/*
 * Creates one value lazily from the given supplier on the first get, then returns that same value
 * on later calls. Double-checked locking makes concurrent first callers share a single instance.
 */
package net.zalvotix.androidresub.prefs;

import com.annimon.stream.function.Supplier;

public class LazySingletonHolder<T> implements Supplier<T> {

    private final Supplier<T> instanceSupplier;
    private volatile T obj;

    public LazySingletonHolder(Supplier<T> instanceSupplier) {
        this.instanceSupplier = instanceSupplier;
    }

    @Override
    public T get() {
        // Reads the volatile field once into a local so that the fast path touches it only one
        // time.
        T result = obj;
        if (result == null) {
            synchronized (this) {
                result = obj;
                if (result == null) {
                    // A null result is not cached, so the supplier runs again on the next call.
                    obj = result = instanceSupplier.get();
                }
            }
        }
        return result;
    }
}
