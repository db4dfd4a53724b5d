package t3.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factories for executors. */
public final class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * Daemon threads named "name-1", "name-2", ..., so a pool that is never shut down does not keep
     * the program alive.
     */
    public static ThreadFactory named(String name) {
        // Each factory has its own counter from 1, so two factories with the same name both make
        // "name-1".
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new NamedThread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads end with the JVM, so their work may stop mid-task at exit.
            thread.setDaemon(true);
            return thread;
        };
    }
}
