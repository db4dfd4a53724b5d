/*
 * Holds an export job as an id plus an ordered list of script units, and converts it to and from
 * plain maps for persistence. toMap writes a version number, the id as a string and each unit's
 * map. The map constructor reads them back, accepting both the current string id and the version 1
 * form where the id was stored as a UUID object, and rebuilds the units through
 * ScriptUnit.fromMap. Copies are made by that same round trip, and registerConverters sets up
 * XStream field and type aliases so that stored XML names map onto these model classes.
 */
package t3.dataman.gui.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.ExportContainer;
import t3.utils.export.ExportSettings;

/**
 * Job model object.
 * Contains the script units of the job.
 */
public class ScriptJob {

    /**
     * Persistence format version.
     */
    private static final int FORMAT_VERSION = 2;

    /**
     * Job id. Field names of this class are looked up by name in registerConverters().
     */
    UUID jobId;

    /**
     * Script units of the job.
     */
    private List<ScriptUnit> units = new ArrayList<>();

    public ScriptJob(UUID newJobId) {
        this.jobId = newJobId;
    }

    /**
     * Rebuilds a job from a map written by toMap or by the older format. A map without a jobId
     * gets a freshly generated random id, and the unit list is read from the
     * "intelliShellScriptJobUnits" key.
     */
    public ScriptJob(Map map) {
        this.units = new ArrayList<>();

        // For older versions, job id is an instance of UUID
        if (map.containsKey("jobId") && (Integer) map.get("version") > 1) {
            this.jobId = UUID.fromString((String) map.get("jobId"));
        } else if (map.containsKey("jobId") && (Integer) map.get("version") == 1) {
            this.jobId = (UUID) map.get("jobId");
        } else {
            // If jobId not found, generate a new one
            this.jobId = UUID.randomUUID();
        }

        for (Map unitMap : (List<Map>) map.get("intelliShellScriptJobUnits")) {
            this.units.add(ScriptUnit.fromMap(unitMap));
        }
    }

    public UUID getJobId() {
        return jobId;
    }

    /**
     * The list reference is replaced, not copied, so later changes to the passed list show up in
     * this job, and getUnits likewise hands out the live list.
     */
    public void setUnits(List<ScriptUnit> newUnits) {
        this.units = newUnits;
    }

    public List<ScriptUnit> getUnits() {
        return units;
    }

    /**
     * Units are converted in list order, so a round trip through the map constructor keeps their
     * order.
     */
    public Map toMap() {
        final Map map = new HashMap();
        // Embed the format version to implement migrating obsolete persisted formats.
        map.put("version", FORMAT_VERSION);
        map.put("jobId", jobId.toString());
        map.put("intelliShellScriptJobUnits", units.stream()
                .map(ScriptUnit::toMap)
                .collect(Collectors.toList()));
        return map;
    } // end toMap()

    /**
     * Instantiate a new copy of "this" through its map form.
     *
     * @return the copy
     */
    public ScriptJob copy() {
        // Because the copy goes through toMap, it keeps the same job and unit ids but gets fresh
        // unit objects. Its units start with no listeners, since listeners are not written to the
        // map.
        return new ScriptJob(this.toMap());
    }

    public ScriptJob copyWithNewId() {
        ScriptJob newJob = copy();
        // Both the job id and every unit id are replaced, so the copy shares no id with the
        // original.
        newJob.regenerateId();
        return newJob;
    }

    public void regenerateId() {
        jobId = UUID.randomUUID();
        for (ScriptUnit unit : units) {
            unit.regenerateId();
        }
    }

    public static void registerConverters(XStream xStream) {
        try {
            // getDeclaredField(...).getName() yields the same name as the literal, but it throws
            // NoSuchFieldException if a field is renamed, so a mismatch surfaces as an error
            // instead of a silently unused alias.
            xStream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("jobId").getName());
            xStream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("units").getName());

            xStream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitId").getName());
            xStream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class.getDeclaredField("connectionId").getName());
            xStream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class.getDeclaredField("script").getName());
            xStream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class.getDeclaredField("filePath").getName());
            xStream.aliasField("Je", ScriptUnit.class, ScriptUnit.class.getDeclaredField("label").getName());
            xStream.aliasField("IA", ScriptUnit.class, ScriptUnit.class.getDeclaredField("source").getName());
            xStream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class.getDeclaredField("target").getName());
            xStream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class.getDeclaredField("listeners").getName());
            xStream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class.getDeclaredField("unitNumber").getName());

            xStream.aliasField("IA", UnitSource.class, UnitSource.class.getDeclaredField("source").getName());

            xStream.aliasField("Ji", UnitRow.class, UnitRow.class.getDeclaredField("index").getName());
            xStream.aliasField("Gb", UnitRow.class, UnitRow.class.getDeclaredField("unit").getName());
            xStream.aliasField("Jj", UnitRow.class, UnitRow.class.getDeclaredField("tabItem").getName());

            xStream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("validity").getName());
            xStream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("container").getName());

            xStream.aliasField("Jm", PathValidity.class, PathValidity.class.getDeclaredField("invalidPath").getName());
            xStream.aliasField("Jn", PathValidity.class, PathValidity.class.getDeclaredField("valid").getName());

            xStream.aliasField("bsa", ExportSettings.class, ExportSettings.class.getDeclaredField("path").getName());
            xStream.aliasField("boa", ExportSettings.class, ExportSettings.class.getDeclaredField("charset").getName());

            // Type aliases for the persisted class names
            xStream.aliasType("t3.dataman.gui.h.a.b.a", ScriptJob.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.b", ScriptUnit.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.d", UnitRow.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.e", ScriptTarget.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.f", PathValidity.class);
            xStream.aliasType("t3.utils.export.u", ExportContainer.class);
            xStream.aliasType("t3.utils.export.w", ExportSettings.class);

        } catch (NoSuchFieldException e) {
            // Only a missing field is caught. The error is logged and the method returns normally,
            // with only the aliases registered before the failing line in effect.
            Logger.error(e, "Field not found");
        }

    } // end registerConverters()

} // end class ScriptJob
