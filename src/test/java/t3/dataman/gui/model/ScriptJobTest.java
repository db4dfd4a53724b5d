package t3.dataman.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.utils.XStreamFactory;
import t3.utils.export.ExportContainer;
import t3.utils.export.ExportSettings;
import t3.utils.export.source.SourceConfig;

class ScriptJobTest {

    /**
     * A fixed id keeps the unit labels predictable.
     */
    private static final UUID CONNECTION = UUID.fromString("00000000-0000-0000-0000-000000000001");

    private static ScriptJob job() {
        ScriptJob job = new ScriptJob(UUID.randomUUID());
        ScriptUnit first = ScriptUnit.create(null, new SourceConfig(CONNECTION, "shop", "orders"));
        first.setScript("db.orders.find()");
        first.setTarget(new ScriptTarget(new ExportContainer("file", new ExportSettings("/out/orders.txt", "UTF-8"))));
        // No collection is given, so this unit's label ends at the schema. Its target is marked
        // invalid and carries a path of its own.
        ScriptUnit second = ScriptUnit.create(null, new SourceConfig(CONNECTION, "shop", null));
        second.setScript("db.stats()");
        ScriptTarget invalid = new ScriptTarget(new ExportContainer("file", new ExportSettings("/gone/stats.txt", "UTF-8")));
        invalid.setValid(false);
        invalid.setInvalidPath("/gone/stats.txt (folder missing)");
        second.setTarget(invalid);
        job.setUnits(new java.util.ArrayList<>(List.of(first, second)));
        return job;
    }

    @Test
    void savesAndLoadsInMapAndXStreamForm() {
        ScriptJob job = job();
        // The copy keeps the job id and carries over the targets, the invalid flag included.
        ScriptJob copy = job.copy();
        assertEquals(job.getJobId(), copy.getJobId());
        assertEquals("db.orders.find()", copy.getUnits().get(0).getScript());
        assertEquals(job.getUnits().get(0).getTarget(), copy.getUnits().get(0).getTarget());
        assertFalse(copy.getUnits().get(1).getTarget().isValid());
        assertEquals("shop", copy.getUnits().get(1).getSource().getSchemaName());

        XStream xStream = XStreamFactory.create();
        // The converters must be registered before both writing and reading.
        ScriptJob.registerConverters(xStream);
        String xml = xStream.toXML(job);
        // The exact element names written are checked, so any change to the names XStream writes
        // for these types fails here.
        assertTrue(xml.startsWith("<t3.dataman.gui.h.a.b.a>"), xml);
        assertTrue(xml.contains("<IZ>") && xml.contains("<Jc>db.orders.find()</Jc>") && xml.contains("<bsa>/out/orders.txt</bsa>"), xml);
        ScriptJob loaded = (ScriptJob) xStream.fromXML(xml);
        assertEquals(job.getJobId(), loaded.getJobId());
        // describe gives the container's path.
        assertEquals("/out/orders.txt", loaded.getUnits().get(0).getTarget().describe());
        assertEquals("/gone/stats.txt (folder missing)", loaded.getUnits().get(1).getTarget().getInvalidPath());
    }

    /** A target marked invalid shows the path it was given, not the container's. */
    @Test
    void invalidTargetShowsItsInvalidPath() {
        List<ScriptUnit> units = job().getUnits();
        assertEquals("/out/orders.txt", new UnitRow(1, units.get(0)).getFilePath());
        // The invalid target shows its invalid path, not the container's.
        assertEquals("/gone/stats.txt (folder missing)", new UnitRow(2, units.get(1)).getFilePath());
        assertEquals(CONNECTION + " > shop", new UnitRow(2, units.get(1)).getLabel());
    }
}
