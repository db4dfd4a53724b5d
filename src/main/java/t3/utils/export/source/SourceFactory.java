/*
 * Turns the map written by SourceConfig.toMap back into a SourceConfig, for each source type the
 * switch knows.
 */
package t3.utils.export.source;

import java.util.Map;
import java.util.UUID;

/**
 * Rebuilds a source from its map form (SourceConfig.toMap).
 */
public final class SourceFactory {

    private SourceFactory() {
    }

    public static SourceConfig create(SourceType type, Map map) {
        switch (type) {
            case MONGODB:
                String id = (String) map.get("connectionId");
                // The id may be missing or be the text null; any other malformed value makes
                // UUID.fromString throw IllegalArgumentException.
                return new SourceConfig(id == null || "null".equals(id) ? null : UUID.fromString(id),
                        (String) map.get("database"), (String) map.get("collection"));
            default:
                throw new IllegalArgumentException("Unknown source type " + type);
        }
    }
}
