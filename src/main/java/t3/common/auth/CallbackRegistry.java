package t3.common.auth;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands login codes that arrive outside the loopback server (a deep link, a pasted code) to the
 * login flows registered here.
 */
public class CallbackRegistry {

    /** One delivered code; completes when a flow has used it, or fails. */
    public static final class Callback extends CompletableFuture<Void> {
        private final String code;

        Callback(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void fail(Exception e) {
            completeExceptionally(e);
        }
    }

    /**
     * A copy-on-write list, so a flow may register while a code is being delivered; a delivery
     * walks the list as it stood when it began.
     */
    private final List<Consumer<Callback>> consumers = new CopyOnWriteArrayList<>();

    public void register(Consumer<Callback> consumer) {
        consumers.add(consumer);
    }

    /**
     * Every registered flow gets the same Callback. With none registered, the returned Callback
     * stays pending until someone completes or fails it.
     */
    public Callback deliver(String code) {
        Callback callback = new Callback(code);
        for (Consumer<Callback> consumer : consumers) {
            consumer.accept(callback);
        }
        return callback;
    }
}
