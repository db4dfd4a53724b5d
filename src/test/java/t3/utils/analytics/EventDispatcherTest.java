package t3.utils.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.tracking.TrackedEvent;

class EventDispatcherTest {

    @Test
    void aRegisteredListenerReceivesEachEventWithItsDetails() {
        List<TrackedEvent> events = new ArrayList<>();
        List<Document> details = new ArrayList<>();
        EventDispatcher.INSTANCE.addListener((event, detail) -> {
            events.add(event);
            details.add(detail);
        });

        EventDispatcher.INSTANCE.logInAppBannerShown("UPDATE", "A new release is out");

        assertEquals(List.of(TrackedEvent.IN_APP_BANNER_SHOWN), events);
        assertEquals("UPDATE", details.get(0).getString("key"));
    }
}
