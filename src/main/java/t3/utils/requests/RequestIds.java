/*
 * Shared, increasing request id source; its first next() call returns 1.
 */
package t3.utils.requests;

import java.util.concurrent.atomic.AtomicLong;

enum RequestIds {
    INSTANCE;

    private final AtomicLong counter = new AtomicLong();

    public long next() {
        return this.counter.incrementAndGet();
    }
}
