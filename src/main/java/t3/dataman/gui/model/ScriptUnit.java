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
    UUID Zp;

    /**
     * FK to connection manager id, as named connections are not uniquely identified by label.
     */
    UUID JR;

    /**
     * Source script text
     */
    String Zq;

    /**
     * Output file path
     */
    String Zr;

    /**
     * Unit label, used only for display.
     */
    UnitSource Zs;

    /**
     * Source connection
     */
    SourceConfig YT;

    /**
     * Output file
     */
    ScriptTarget Zt;

    /**
     * Listeners notified with the output file path.
     */
    private List<Consumer<String>> Zu = new ArrayList<>();

    /**
     * Unit number
     */
    private Integer Zv;

    /**
     * Throws NullPointerException if source is null. The script, file path, target and unit number
     * start as null.
     */
    private ScriptUnit(UUID unitId, SourceConfig source) {
        this.Zp = unitId;
        this.JR = source.getConnectionId();
        this.YT = source;
        // The label is derived from the source, so it is rebuilt whenever the source changes.
        this.setLabel(new UnitSource(source));
    } // end constructor

    private ScriptUnit(UUID unitId, String script, String filePath, SourceConfig source, Integer unitNumber, ScriptTarget target) {
        this.Zp = unitId;
        this.JR = source.getConnectionId();
        this.Zq = script;
        this.Zr = filePath;
        this.YT = source;
        this.Zv = unitNumber;
        this.Zt = target;
        this.setLabel(new UnitSource(source));
    } // end constructor

    /**
     * A null id is replaced by a random one.
     */
    public static ScriptUnit create(UUID unitId, SourceConfig source) {
        return new ScriptUnit( unitId != null ? unitId : UUID.randomUUID(), source);
    } // end create()

    public UUID getUnitId() {
        return Zp;
    }

    public void setLabel(UnitSource label) {
        this.Zs = label;
    }

    public Integer getUnitNumber() {
        return this.Zv;
    }

    public void setUnitNumber(Integer unitNumber) {
        this.Zv = unitNumber;
    }

    public UnitSource getLabel() {
        return Zs;
    }

    public UUID getSourceId() {
        return JR;
    }

    public void setSourceId(UUID connId) {
        this.JR = connId;
    }

    public String getScript() {
        return Zq;
    }

    public void setScript(String script) {
        this.Zq = script;
    }

    public SourceConfig getSource() {
        return YT;
    }

    public String getFilePath() {
        return Zr;
    }

    public void setFilePath(String filePath) {
        this.Zr = filePath;
    }

    /**
     * Keeps the connection id and label in step with the new source; a null source throws
     * NullPointerException.
     */
    public void setSource(SourceConfig source) {
        this.YT = source;
        this.JR = source.getConnectionId();
        this.setLabel(new UnitSource(source));
    }

    public boolean isSourceValid() {
        return YT != null && YT.isValid();
    }

    public ScriptTarget getTarget() {
        return Zt;
    }

    /**
     * Also overwrites the persisted file path with the target's description; a null target throws
     * NullPointerException.
     */
    public void setTarget(ScriptTarget target) {
        this.Zt = target;
        this.Zr = target.describe(); // set the path to be persisted
    }

    public String describe() {

        // The connection is looked up by id, not label, because labels need not be unique; an
        // unknown id shows a placeholder.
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
        Zp = UUID.randomUUID();
    }

    public void addListener(Consumer<String> listener) {
        Zu.add(listener);
    }

    /**
     * The returned output path is also passed to every listener, in the order they were added.
     */
    public Path exportTo(Path inputSqlFilePath) {

        Path csvTempFile = PathUtils.toOutputPath(inputSqlFilePath);

        notifyListeners(csvTempFile);

        return csvTempFile;

    }

    public void notifyListeners(Path path) {
        Zu.forEach(l -> l.accept(path.toString()));
    } // end notifyListeners()


    public Map toMap() {
        final Map map = new HashMap();
        // Embed the format version (same as the job's) to implement migrating obsolete persisted formats.
        map.put("version", 2);
        // Throws NullPointerException if the unit has no source or target, as both are written
        // unconditionally.
        map.put("unitId", Zp.toString());
        map.put("script", Zq);
        map.put("targetFilePath", Zr);
        map.put("source", YT.toMap());
        map.put("unitNumber", Zv);
        // The listeners are not written, so a unit rebuilt from this map starts without listeners.
        map.put("intelliShellScriptTarget", Zt.toMap());
        return map;
    } // end toMap()

    public static ScriptUnit fromMap(Map map) {
        // For older versions, deserialised objects must be casted to their appropriate type
        UUID uuid;
        // A missing version is treated like version 1, whose values are stored objects rather than
        // strings and need only a cast.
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
            // Version 2 sources are rebuilt from their type name; an unknown name makes valueOf
            // throw IllegalArgumentException.
            SourceType type = SourceType.valueOf ((String) sourceMap.get("type") );
            source = SourceFactory.create( type, sourceMap);
        } else {
            source = (SourceConfig) map.get("source");
        }
        Integer unitNumber = (Integer) map.get("unitNumber");
        // Throws NullPointerException if the target entry is missing.
        ScriptTarget target = ScriptTarget.fromMap( (Map) map.get("intelliShellScriptTarget") );
        return new ScriptUnit(uuid, script, filePath, source, unitNumber, target);
    } // end fromMap()
} // end class ScriptUnit
