/*
 * Holds a notice's ID, title and message as plain strings and converts them to and from a
 * string-keyed map, for example for storage or transfer. Identity is the ID alone, so two
 * summaries with the same uuid but different text are equal and collapse to one entry in a set.
 */
package t3.dataman.gui.banner.push.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NoticeSummary {

    String uuid;
    String title;
    String message;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * HashMap accepts null values, so unset fields appear as keys mapped to null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("title", title);
        map.put("message", message);
        return map;
    }

    /**
     * Null or absent entries leave the matching field null; other values become strings via
     * String.valueOf, so an Integer 42 under "uuid" becomes "42". Extra keys are ignored.
     */
    public static NoticeSummary fromMap(Map<String, Object> map) {
        NoticeSummary noticeSummary = new NoticeSummary();
        if (map.get("uuid") != null) {
            noticeSummary.setUuid(String.valueOf(map.get("uuid")));
        }
        if (map.get("title") != null) {
            noticeSummary.setTitle(String.valueOf(map.get("title")));
        }
        if (map.get("message") != null) {
            noticeSummary.setMessage(String.valueOf(map.get("message")));
        }
        return noticeSummary;
    }

    /**
     * Only uuid takes part, which keeps equals consistent with hashCode below; two summaries with
     * null uuids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NoticeSummary that = (NoticeSummary) o;
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

}
