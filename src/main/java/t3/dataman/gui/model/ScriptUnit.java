/*
 * Models one export unit: a source configuration, a script, a target with its file path, and a
 * display label derived from the source. The constructors and setSource recompute the connection
 * id and the label from the source, and setTarget keeps filePath in step with the target's
 * description. toMap and fromMap convert the unit to and from plain maps, and fromMap also accepts
 * the older form that holds raw objects. exportTo computes an output path and pushes it to the
 * registered listeners.
 */
package t3.dataman.gui.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import app.utils.connman.ConnectionContext;
import app.utils.connman.ConnectionManager;
import t3.utils.export.source.SourceConfig;
import t3.utils.export.source.SourceType;
import t3.utils.export.source.SourceFactory;
import t3.utils.file.path.PathUtils;

/**
 * Unit of work for export
 * 1 unit = 1 src db + 1 script + 1 output file
 */
public class ScriptUnit {

    /**
     * Unique unit id
     */
    UUID unitId;

    /**
     * FK to connection manager id, as named connections are not uniquely identified by label.
     */
    UUID connectionId;

    /**
     * Source script text
     */
    String script;

    /**
     * Output file path
     */
    String filePath;

    /**
     * Unit label, used only for display.
     */
    UnitSource label;

    /**
     * Source connection
     */
    SourceConfig source;

    /**
     * Output file
     */
    ScriptTarget target;

    /**
     * Listeners notified with the output file path.
     */
    private List<Consumer<String>> listeners = new ArrayList<>();

    /**
     * Unit number
     */
    private Integer unitNumber;

    /**
     * Used by create; the script, file path, target and unit number stay null until they are set.
     */
    private ScriptUnit(UUID unitId, SourceConfig source) {
        this.unitId = unitId;
        this.connectionId = source.getConnectionId();
        this.source = source;
        this.setLabel(new UnitSource(source));
    } // end constructor

    /**
     * Used by fromMap. The connection id is taken from the source, not from the map, and no
     * listeners are restored.
     */
    private ScriptUnit(UUID unitId, String script, String filePath, SourceConfig source, Integer unitNumber, ScriptTarget target) {
        this.unitId = unitId;
        this.connectionId = source.getConnectionId();
        this.script = script;
        this.filePath = filePath;
        this.source = source;
        this.unitNumber = unitNumber;
        this.target = target;
        this.setLabel(new UnitSource(source));
    } // end constructor

    public static ScriptUnit create(UUID unitId, SourceConfig source) {
        // A null id means a fresh random one is generated.
        return new ScriptUnit( unitId != null ? unitId : UUID.randomUUID(), source);
    } // end create()

    public UUID getUnitId() {
        return unitId;
    }

    public void setLabel(UnitSource label) {
        this.label = label;
    }

    public Integer getUnitNumber() {
        return this.unitNumber;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.unitNumber = unitNumber;
    }

    public UnitSource getLabel() {
        return label;
    }

    public UUID getSourceId() {
        return connectionId;
    }

    /**
     * Changes only the connection id; the source and label keep their old values until setSource
     * is called.
     */
    public void setSourceId(UUID connId) {
        this.connectionId = connId;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public SourceConfig getSource() {
        return source;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSource(SourceConfig source) {
        this.source = source;
        this.connectionId = source.getConnectionId();
        this.setLabel(new UnitSource(source));
    }

    public boolean isSourceValid() {
        return source != null && source.isValid();
    }

    public ScriptTarget getTarget() {
        return target;
    }

    public void setTarget(ScriptTarget target) {
        this.target = target;
        // filePath mirrors the target's description so that toMap persists it under
        // targetFilePath. The target must be non-null here.
        this.filePath = target.describe(); // set the path to be persisted
    }

    public String describe() {

        // The connection is looked up by id in the ConnectionManager singleton on each call, and a
        // null result yields the "<Connection not found>" placeholder rather than an error.
        ConnectionContext connContext = (ConnectionContext) ConnectionManager.getInstance().getConnection(getSourceId());

        StringBuilder sb = new StringBuilder();
        sb.append("Source connection (MongoDB):").append("\n")
          .append("\t").append(connContext != null ? connContext.toDisplayName() : "<Connection not found>");

        sb.append("\n")
          .append("Target File path:").append("\n")
          .append("\t ").append(getTarget().describe());

        return sb.toString();
    } // end describe()

    public String getFileExtension() {
        return ".txt";
    } // end getFileExtension()

    public void regenerateId() {
        unitId = UUID.randomUUID();
    }

    public void addListener(Consumer<String> listener) {
        listeners.add(listener);
    }

    public Path exportTo(Path inputPath) {

        // PathUtils derives the output location from the input path, and listeners are notified
        // before the path is returned.
        Path outputPath = PathUtils.toOutputPath(inputPath);

        notifyListeners(outputPath);

        return outputPath;

    }

    public void notifyListeners(Path path) {
        // Each listener receives the path as a string, in the order in which the listeners were
        // added.
        listeners.forEach(l -> l.accept(path.toString()));
    } // end notifyListeners()


    /**
     * The version literal 2 matches ScriptJob.FORMAT_VERSION, and fromMap treats any version above
     * 1 as this string-based layout.
     */
    public Map toMap() {
        final Map map = new HashMap();
        // Embed the format version (same as the job's) to implement migrating obsolete persisted formats.
        map.put("version", 2);
        map.put("unitId", unitId.toString());
        map.put("script", script);
        map.put("targetFilePath", filePath);
        map.put("source", source.toMap());
        map.put("unitNumber", unitNumber);
        map.put("intelliShellScriptTarget", target.toMap());
        return map;
    } // end toMap()

    public static ScriptUnit fromMap(Map map) {
        // For older versions, deserialised objects must be casted to their appropriate type
        UUID uuid;
        // A missing version or version 1 means the unit id and source were stored as objects and
        // are cast directly. From version 2 the id is stored as a string, so a map with version 2
        // has its unitId parsed by UUID.fromString.
        if (null != map.get("version") && (Integer) map.get("version") > 1 ) {
            uuid = UUID.fromString ((String) map.get("unitId"));
        } else {
            uuid = (UUID) map.get("unitId");
        }
        String script = (String) map.get("script");
        String filePath = (String) map.get("targetFilePath");
        SourceConfig source;
        if (null != map.get("version") && (Integer) map.get("version") > 1 ) {
            Map sourceMap = (Map) map.get("source");
            // The source map's type entry must match a SourceType constant name, because valueOf
            // throws IllegalArgumentException otherwise. SourceFactory then builds the matching
            // config from the same map.
            SourceType type = SourceType.valueOf ((String) sourceMap.get("type") );
            source = SourceFactory.create( type, sourceMap);
        } else {
            source = (SourceConfig) map.get("source");
        }
        Integer unitNumber = (Integer) map.get("unitNumber");
        ScriptTarget target = ScriptTarget.fromMap( (Map) map.get("intelliShellScriptTarget") );
        return new ScriptUnit(uuid, script, filePath, source, unitNumber, target);
    } // end fromMap()
} // end class ScriptUnit
