/*
 * Holds one chat message, whether the user sent it, and when it was sent. It renders a relative
 * time label for display and converts to and from a plain map with the keys text, isUserMessage
 * and timestamp.
 */
package t3.dataman.gui.prompt;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class ChatEntry {
    private final String text;
    private final boolean isUserMessage;
    private final LocalDateTime timestamp;

    public ChatEntry(String text, boolean isUserMessage) {
        this.text = text;
        this.isUserMessage = isUserMessage;
        // Without an explicit timestamp, the entry gets the current local time of the system
        // default zone.
        this.timestamp = LocalDateTime.now();
    }

    public ChatEntry(String text, boolean isUserMessage, LocalDateTime timestamp) {
        this.text = text;
        this.isUserMessage = isUserMessage;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public boolean isUserMessage() {
        return isUserMessage;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    /**
     * Returns formatted time label based on timestamp.
     * Format: "Today at HH:MM" or "Yesterday at HH:MM" or "dd.MM.yyyy HH:mm"
     */
    public String getTimeLabel() {
        return formatTimeLabel(Clock.systemDefaultZone());
    }

    /**
     * Formats the time label relative to the current time of the given clock.
     */
    public String formatTimeLabel(Clock clock) {
        LocalDateTime now = LocalDateTime.now(clock);
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
        DateTimeFormatter fullDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

        // Only calendar dates are compared. An entry at 23:50 seen at 00:10 the next day gives 1
        // and "Yesterday at 23:50", although just 20 minutes passed. A future timestamp gives a
        // negative difference and falls through to the full date.
        long dayDiff = ChronoUnit.DAYS.between(this.timestamp.toLocalDate(), now.toLocalDate());
        
        if (dayDiff == 0) {
            return "Today at " + this.timestamp.format(timeFormatter);
        } else if (dayDiff == 1) {
            return "Yesterday at " + this.timestamp.format(timeFormatter);
        } else {
            return this.timestamp.format(fullDateFormatter);
        }
    }

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("text", text);
        map.put("isUserMessage", isUserMessage);
        // LocalDateTime.toString writes ISO-8601 text, which LocalDateTime.parse in fromMap reads
        // back.
        map.put("timestamp", timestamp.toString());
        return map;
    }

    public static ChatEntry fromMap(Map map) {
        String text = (String)map.get("text");
        // A missing isUserMessage key makes unboxing throw NullPointerException, and a non-Boolean
        // value makes the cast throw.
        boolean isUserMessage = (Boolean)map.get("isUserMessage");

        LocalDateTime timestamp = LocalDateTime.parse((String)map.get("timestamp"));

        return new ChatEntry(text, isUserMessage, timestamp);
    }
}
