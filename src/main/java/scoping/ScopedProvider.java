/*
 * Wraps a Provider so that the first value its delegate produces is cached and returned by every
 * later get. Reads go through a volatile field with double-checked locking. After the delegate has
 * produced a value, the wrapper drops its reference to it.
 */
package scoping;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T> {

    /**
     * Sentinel that no delegate result can equal, so a null result is cached like any other value.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Provider<T> delegate;

    private volatile Object cachedValue = UNINITIALIZED;

    private ScopedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Preconditions.checkNotNull(delegate);

        // Wrapping a provider that is already scoped returns it unchanged, which avoids a second
        // caching layer.
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }

        return new ScopedProvider<>(delegate);
    }

    /**
     * Handles the case where delegate.get re-entered get on this provider on the same thread,
     * which the reentrant lock permits. If the inner call already cached a value, the outer result
     * must be that same object, or an IllegalStateException is thrown.
     */
    public static Object checkReentrant(Object currentValue, Object newValue) {
        boolean initialized = currentValue != UNINITIALIZED;

        if (initialized && currentValue != newValue) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning"
                            + " different results: "
                            + currentValue
                            + " & "
                            + newValue
                            + ". "
                            + "This is likely due to a circular dependency.");
        }

        return newValue;
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // cache the value on first request to scopedProvider
        Object result = cachedValue;
        // Unlocked fast path once a value is stored; the recheck inside the lock stops a thread
        // that waited on the lock from calling the delegate again.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = cachedValue;
                if (result == UNINITIALIZED) {
                    result = delegate.get();

                    cachedValue = checkReentrant(cachedValue, result);

                    //
                    // don't remember the delegate any longer
                    //
                    delegate = null;
                }
            }
        }

        return (T) result;
    }
}
