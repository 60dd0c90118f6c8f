/*
 * Creates each font-pool thread with a name numbered from a shared atomic counter, so concurrent
 * calls never reuse a number.
 */
package graphics.fonts;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the font pool's threads "fonts-pool-1", "fonts-pool-2", ... */
public final class PoolThreadFactory implements ThreadFactory {
    public final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "fonts-pool-" + count.incrementAndGet());
    }
}
