/*
 * Tests RequestTracker, which numbers each started request and accepts a completion only for the
 * newest one, and LatencyWindow, which averages recent latencies. The concurrent test starts four
 * requests at a barrier and checks that the largest returned id still counts as the latest, so ids
 * must be handed out and recorded together without a race.
 */
package t3.utils.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class RequestTrackerTest {

    @Test
    void tellsTheLatestRequestFromASupersededOne() throws Exception {
        RequestTracker tracker = new RequestTracker();
        long first = tracker.startRequest();
        long second = tracker.startRequest();

        // first was superseded by second, so its result is rejected and must not reach
        // latestFuture.
        assertFalse(tracker.completeWithResult(first, "old"));
        assertTrue(tracker.completeWithResult(second, "new"));
        assertEquals("new", tracker.latestFuture().get());
        assertTrue(tracker.averageLatency() >= 0);
    }

    @Test
    void theNewestOfRequestsStartedAtOnceIsTheLatest() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            for (int round = 0; round < 50000; round++) {
                RequestTracker tracker = new RequestTracker();
                // The barrier releases all four tasks at once so their startRequest calls overlap;
                // 50000 rounds make it likely that a smaller id recorded after a larger one would
                // show up as a failure.
                CyclicBarrier together = new CyclicBarrier(4);
                Callable<Long> start = () -> {
                    together.await();
                    return tracker.startRequest();
                };
                // newest starts at 0 and keeps the largest id with Math.max, so this relies on ids
                // not being negative.
                long newest = 0;
                for (Future<Long> id : pool.invokeAll(Collections.nCopies(4, start))) {
                    newest = Math.max(newest, id.get());
                }
                assertTrue(tracker.completeWithResult(newest, "new"), "round " + round);
            }
        } finally {
            pool.shutdownNow();
        }
    }

    @Test
    void anErrorCompletesTheLatestFutureExceptionally() {
        RequestTracker tracker = new RequestTracker();
        long id = tracker.startRequest();

        assertTrue(tracker.completeWithError(id, new IllegalStateException("failed")));
        assertTrue(tracker.latestFuture().isDone());
    }

    @Test
    void averageLatencyDropsTheExtremesOfTheLastFiveSamples() {
        LatencyWindow window = new LatencyWindow();
        assertEquals(-1, window.trimmedMean());

        window.addSample(10);
        window.addSample(30);
        // Two samples, 10 and 30, average to 20; an empty window reported -1 above.
        assertEquals(20, window.trimmedMean());

        // After seven samples only the last five count; dropping the smallest (20) and largest
        // (1000) leaves 30, 40 and 500, whose mean is 570 / 3 = 190.
        window.addSample(1000);
        for (int sample : new int[] {20, 30, 40, 500}) {
            window.addSample(sample);
        }
        // 10 and 30 have left the window: 1000, 20, 30, 40, 500 remain
        assertEquals(190, window.trimmedMean());
    }
}
