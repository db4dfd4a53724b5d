/*
 * Keeps the latest latency samples, at most five, and averages them with the single highest and
 * lowest value dropped. This keeps one slow or fast request from moving the average much.
 */
package t3.utils.requests;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class LatencyWindow {
    private final List<Integer> samples;

    LatencyWindow() {
        this.samples = Collections.synchronizedList(new LinkedList<>());
    }

    void addSample(int latencyMs) {
        this.samples.add(latencyMs);
        // Drops from the front, the oldest sample, until five remain.
        while (this.samples.size() > 5) {
            this.samples.remove(0);
        }
    }

    int trimmedMean() {
        if (this.samples.isEmpty()) {
            return -1;
        } else {
            int minimum = Integer.MAX_VALUE;
            int maximum = Integer.MIN_VALUE;
            long total = 0L;
            int count;
            synchronized (this.samples) {
                for (int value : this.samples) {
                    total += value;
                    if (value < minimum) {
                        minimum = value;
                    }

                    if (value > maximum) {
                        maximum = value;
                    }
                }
                count = this.samples.size();
            }

            assert count > 0;

            // With three or more samples one minimum and one maximum are dropped. Samples 10, 20,
            // 30, 40, 100 give (200 − 10 − 100) / 3 = 30, while 10 and 30 alone give 20.
            if (count < 3) {
                return (int) (total / count);
            } else {
                return (int) ((total - minimum - maximum) / (count - 2));
            }
        }
    }
}
