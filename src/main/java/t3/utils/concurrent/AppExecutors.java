package t3.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import t3.utils.ThreadFactories;

/** The program's shared executors. */
public final class AppExecutors {

    /** Work that must not block the UI thread. */
    public static final Executor BACKGROUND = Executors.newCachedThreadPool(ThreadFactories.named("Background"));

    /**
     * Not instantiable; the executors are static and shared program-wide.
     */
    private AppExecutors() {
    }
}
