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
    UUID Zn;

    /**
     * Script units of the job.
     */
    private List<ScriptUnit> Zo = new ArrayList<>();

    public ScriptJob(UUID newJobId) {
        this.Zn = newJobId;
    }

    /**
     * Rebuilds a job from the map form written by toMap(); used by copy() as well as for loading
     * persisted jobs.
     */
    public ScriptJob(Map map) {
        this.Zo = new ArrayList<>();

        // For older versions, job id is an instance of UUID
        if (map.containsKey("jobId") && (Integer) map.get("version") > 1) {
            this.Zn = UUID.fromString((String) map.get("jobId"));
        } else if (map.containsKey("jobId") && (Integer) map.get("version") == 1) {
            this.Zn = (UUID) map.get("jobId");
        } else {
            // If jobId not found, generate a new one
            this.Zn = UUID.randomUUID();
        }

        // Throws NullPointerException if the units key is absent; an empty list yields a job with
        // no units.
        for (Map unitMap : (List<Map>) map.get("intelliShellScriptJobUnits")) {
            this.Zo.add(ScriptUnit.fromMap(unitMap));
        }
    }

    public UUID getJobId() {
        return Zn;
    }

    /**
     * Stores the given list itself, so later changes by the caller are seen by the job.
     */
    public void setUnits(List<ScriptUnit> newUnits) {
        this.Zo = newUnits;
    }

    public List<ScriptUnit> getUnits() {
        return Zo;
    }

    public Map toMap() {
        final Map map = new HashMap();
        // Embed the format version to implement migrating obsolete persisted formats.
        map.put("version", FORMAT_VERSION);
        // Stored as a string so fromMap takes the version 2 branch on reload.
        map.put("jobId", Zn.toString());
        map.put("intelliShellScriptJobUnits", Zo.stream()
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
        // A round trip through the map form, so units, sources and targets are rebuilt rather than
        // shared with this job, and the job and unit ids are kept.
        return new ScriptJob(this.toMap());
    }

    /**
     * The copy gets a new job id and new unit ids, so it can sit beside the original without
     * clashing.
     */
    public ScriptJob copyWithNewId() {
        ScriptJob newJob = copy();
        newJob.regenerateId();
        return newJob;
    }

    public void regenerateId() {
        Zn = UUID.randomUUID();
        for (ScriptUnit unit : Zo) {
            unit.regenerateId();
        }
    }

    /**
     * Maps the short persisted XML names onto the current field and class names so that files
     * written with those names still load. getDeclaredField makes a renamed field fail here
     * instead of silently dropping its alias.
     */
    public static void registerConverters(XStream xStream) {
        try {
            xStream.aliasField("IZ", ScriptJob.class, ScriptJob.class.getDeclaredField("Zn").getName());
            xStream.aliasField("Ja", ScriptJob.class, ScriptJob.class.getDeclaredField("Zo").getName());

            xStream.aliasField("Jb", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zp").getName());
            xStream.aliasField("fJ", ScriptUnit.class, ScriptUnit.class.getDeclaredField("JR").getName());
            xStream.aliasField("Jc", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zq").getName());
            xStream.aliasField("Jd", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zr").getName());
            xStream.aliasField("Je", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zs").getName());
            xStream.aliasField("IA", ScriptUnit.class, ScriptUnit.class.getDeclaredField("YT").getName());
            xStream.aliasField("Jf", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zt").getName());
            xStream.aliasField("Jg", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zu").getName());
            xStream.aliasField("Jh", ScriptUnit.class, ScriptUnit.class.getDeclaredField("Zv").getName());

            // "IA" is also used for ScriptUnit's source field; aliases apply per class, so the two
            // do not clash.
            xStream.aliasField("IA", UnitSource.class, UnitSource.class.getDeclaredField("YT").getName());

            xStream.aliasField("Ji", UnitRow.class, UnitRow.class.getDeclaredField("Zw").getName());
            xStream.aliasField("Gb", UnitRow.class, UnitRow.class.getDeclaredField("Wb").getName());
            xStream.aliasField("Jj", UnitRow.class, UnitRow.class.getDeclaredField("Zx").getName());

            xStream.aliasField("Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField("Zy").getName());
            xStream.aliasField("Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField("Zz").getName());

            xStream.aliasField("Jm", PathValidity.class, PathValidity.class.getDeclaredField("ZA").getName());
            xStream.aliasField("Jn", PathValidity.class, PathValidity.class.getDeclaredField("ZB").getName());

            xStream.aliasField("bsa", ExportSettings.class, ExportSettings.class.getDeclaredField("axZ").getName());
            xStream.aliasField("boa", ExportSettings.class, ExportSettings.class.getDeclaredField("bSB").getName());

            // Type aliases for the persisted class names
            xStream.aliasType("t3.dataman.gui.h.a.b.a", ScriptJob.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.b", ScriptUnit.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.d", UnitRow.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.e", ScriptTarget.class);
            xStream.aliasType("t3.dataman.gui.h.a.b.f", PathValidity.class);
            xStream.aliasType("t3.utils.export.u", ExportContainer.class);
            xStream.aliasType("t3.utils.export.w", ExportSettings.class);

        } catch (NoSuchFieldException e) {
            // On a missing field, the remaining aliases after it are not registered.
            Logger.error(e, "Field not found");
        }

    } // end registerConverters()

} // end class ScriptJob
