/*
 * Checks that ScopedProvider.of runs its delegate once, even when the first call comes from
 * another thread and the value is null. It also checks that wrapping a wrapper returns it
 * unchanged and that a null delegate is refused.
 */
package scoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Provider;
import org.junit.Test;

public class ScopedProviderTest {

    @Test
    public void callsTheDelegateOnceAndKeepsItsValue() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> scoped = ScopedProvider.of(() -> calls.incrementAndGet() > 0 ? null : "never");
        Thread other = new Thread(scoped::get);
        other.start();
        other.join();
        assertNull(scoped.get());
        assertNull(scoped.get());
        assertEquals(1, calls.get());
        assertSame(scoped, ScopedProvider.of(scoped));
        assertThrows(NullPointerException.class, () -> ScopedProvider.of(null));
    }

    @Test
    public void reentrantDelegateReturningAnotherValueThrows() {
        Provider<?>[] self = new Provider<?>[1];
        AtomicInteger depth = new AtomicInteger();
        // The outer call (depth 1) reenters get and receives "inner", then returns a new,
        // different string; the test expects that conflict to throw.
        self[0] = ScopedProvider.of(() -> depth.incrementAndGet() == 1 ? new Object() + "" + self[0].get() : "inner");
        assertThrows(IllegalStateException.class, self[0]::get);
    }
}
