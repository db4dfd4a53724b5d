package t3.utils.tracking;

import org.bson.Document;

/** Registered with EventDispatcher to receive each event with its details. */
public interface ProgressListener {
    /**
     * details carries the event's data as a BSON document.
     */
    void receive(TrackedEvent event, Document details);
}
