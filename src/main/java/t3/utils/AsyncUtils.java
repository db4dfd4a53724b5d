package t3.utils;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Runs work on its own named thread and hands the result on. */
public final class AsyncUtils {

    private AsyncUtils() {
    }

    public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier, String threadName) {
        // Each task gets a new thread. Daemon threads do not keep the program from exiting.
        return CompletableFuture.supplyAsync(supplier, runnable -> {
            Thread thread = new NamedThread(runnable, threadName);
            thread.setDaemon(true);
            thread.start();
        });
    }

    /** Passes the value to the consumer once the future completes normally. */
    public static <T> void onCompletion(CompletableFuture<T> future, Consumer<? super T> consumer) {
        // Nothing runs on exceptional completion. The consumer runs on the completing thread, or
        // at once on the caller's if already done.
        future.thenAccept(consumer);
    }
}
