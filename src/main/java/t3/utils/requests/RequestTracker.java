/*
 * Tracks asynchronous requests by increasing id, each with a settable future and a start time. A
 * caller takes an id from startRequest and later completes it with a result or an error.
 * Completing sets the future, records the elapsed time into a latency window and prunes older
 * finished futures. It returns whether the request was still the newest one started. latestFuture
 * gives the future of the newest id still held, and averageLatency gives the trimmed mean of the
 * last five completions.
 */
package t3.utils.requests;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

public class RequestTracker {
    private final Map<Long, SettableFuture<Object>> pendingFutures;
    private final Map<Long, Instant> startTimes;
    private final LatencyWindow latencyWindow;

    public RequestTracker() {
        // A TreeMap keeps the ids in order, and since ids only grow, the last key is the newest
        // request, whichever thread put its id in first.
        this.pendingFutures = Collections.synchronizedMap(new TreeMap<>());
        this.startTimes = new ConcurrentHashMap<>();
        this.latencyWindow = new LatencyWindow();
    }

    public long startRequest() {
        long requestId = RequestIds.INSTANCE.next();
        SettableFuture<Object> future = SettableFuture.create();
        // The future and start time are stored under the same id, which complete and recordLatency
        // look up later.
        this.pendingFutures.put(requestId, future);
        this.startTimes.put(requestId, Instant.now());
        Logger.debug("initiating request");
        return requestId;
    }

    public boolean completeWithResult(long requestId, Object result) {
        return this.complete(requestId, result, null);
    }

    public boolean completeWithError(long requestId, Throwable error) {
        return this.complete(requestId, null, error);
    }

    private boolean complete(long requestId, Object result, Throwable error) {
        Logger.debug("request is completed");
        SettableFuture<Object> future = this.pendingFutures.get(requestId);
        // Checked before the future is set and before pruning, while this id is still in the map;
        // a newer startRequest makes it false.
        boolean mostRecent = this.isLatest(requestId);
        if (mostRecent) {
            Logger.debug("request is the most recent");
        } else {
            Logger.debug("request has been superseded");
        }

        // The sample is added before the future is set, so code that runs when the future
        // completes already sees it in averageLatency.
        this.recordLatency(requestId);
        if (error != null) {
            future.setException(error);
        } else {
            future.set(result);
        }

        this.pruneCompleted();
        return mostRecent;
    }

    // Walking from newest to oldest, keeps the newest completed future and drops every older completed one.
    private void pruneCompleted() {
        synchronized (this.pendingFutures) {
            List<Long> ids = new ArrayList<>(this.pendingFutures.keySet());
            Collections.reverse(ids);
            Iterator<Long> iter = ids.iterator();

            Long id;
            // With ids 4 pending, 3 done, 2 done and 1 pending, this loop skips 4 and stops after
            // 3, and the loop below then removes 2 and keeps 1.
            for (boolean pruning = false; iter.hasNext() && !pruning; pruning = this.pendingFutures.get(id).isDone()) {
                id = iter.next();
            }

            while (iter.hasNext()) {
                id = iter.next();
                SettableFuture<Object> f = this.pendingFutures.get(id);
                if (f.isDone()) {
                    this.pendingFutures.remove(id);
                }
            }
        }
    }

    public ListenableFuture latestFuture() {
        synchronized (this.pendingFutures) {
            // Returns null when nothing is tracked. The newest future may already be done, since
            // pruning keeps the newest completed one.
            return this.pendingFutures.isEmpty() ? null : this.pendingFutures.get(this.latestRequestId());
        }
    }

    private Long latestRequestId() {
        synchronized (this.pendingFutures) {
            // The last key in id order is the most recently started request.
            return this.pendingFutures.isEmpty() ? null : new LinkedList<>(this.pendingFutures.keySet()).getLast();
        }
    }

    private boolean isLatest(Long requestId) {
        assert !this.pendingFutures.isEmpty();

        Long latestRequestId = this.latestRequestId();
        // True only when requestId is the largest id still held.
        return latestRequestId != null && latestRequestId.equals(requestId);
    }

    private void recordLatency(long requestId) {
        Instant start = this.startTimes.get(requestId);
        if (start != null) {
            Duration elapsed = Duration.between(start, Instant.now());
            this.latencyWindow.addSample((int) elapsed.toMillis());
        }

        // Removed even when no start time was found, so each id is measured at most once.
        this.startTimes.remove(requestId);
    }

    public int averageLatency() {
        return this.latencyWindow.trimmedMean();
    }
}
