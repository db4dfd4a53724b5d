package t3.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import t3.compare.context.ComparisonContext;
import t3.compare.results.entries.DiffEntry;
import t3.maintenance.codec.MetricCodec;
import t3.maintenance.codec.MetricCodecSet;

class DiffModelTest {

    private final ComparisonContext sides = new ComparisonContext() {
        @Override
        public Object getLeftSource() {
            return "left";
        }

        @Override
        public Object getRightSource() {
            return "right";
        }
    };

    @Test
    void rebuildHoldsOneEntryPerMetricSortedByName() {
        DiffModel model = new DiffModel(sides);
        MetricCodecSet metrics = new MetricCodecSet();
        for (String name : new String[] {"size", "avgObjSize", "count"}) {
            metrics.add(new MetricCodec(UUID.randomUUID(), name));
        }
        model.setSettings(metrics);
        assertTrue(model.getSortedItems().isEmpty());

        model.rebuild();
        model.rebuild();

        List sorted = model.getSortedItems();
        assertEquals(3, sorted.size());
        assertEquals(List.of("avgObjSize", "count", "size"),
                sorted.stream().map(e -> ((DiffEntry) e).getLeftItem()).toList());
        assertFalse(model.isEmpty());
    }

    @Test
    void entriesCompareByLeftTextJoinedToRightText() {
        EntryComparator comparator = new EntryComparator(new DiffModel(sides));
        DiffEntry ab = new DiffEntry(null, null, null, "ab", "c");
        DiffEntry a = new DiffEntry(null, null, null, "a", "bc");
        DiffEntry onlyRight = new DiffEntry(null, null, null, null, "b");

        assertEquals(0, comparator.compare(ab, a));
        assertTrue(comparator.compare(onlyRight, a) > 0);
    }

    @Test
    void theEmptyModelStaysEmpty() {
        EmptyDiffModel model = new EmptyDiffModel();
        model.setSettings(MetricCodecSet.getDefault());
        model.rebuild();

        assertTrue(model.isEmpty());
        assertTrue(model.getSortedItems().isEmpty());
        assertFalse(model.getSettings().isEmpty());
    }
}
