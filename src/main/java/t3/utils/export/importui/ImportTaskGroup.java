/*
 * Import task that groups ImportItem children under one path and derives its own status from
 * theirs.
 */
package t3.utils.export.importui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import t3.utils.ImportStatus;

public class ImportTaskGroup extends ImportTask {
    private final List<ImportTask> importItems;

    public ImportTaskGroup (final String task, final ImportStatus status, final Path path) {
        super(task, status);
        importItems = new ArrayList<>();
        setPath(path);
    }

    @Override
    public List<? extends ImportTask> getItems () {
        return importItems;
    }

    protected void addItem (ImportItem item) {
        importItems.add(item);
    }

    public void updateStatus() {
        // Collects the distinct child statuses: if three children share one status the group takes
        // it, while mixed statuses give MIDDLE.
        List<ImportStatus> subItems = getItems().stream().map(ImportTask::getStatus).distinct().collect(Collectors.toList());

        // With no children the list is empty and the group keeps its current status.
        if (subItems.size() == 1) {
            setStatus(subItems.get(0));
        } else if (subItems.size() > 1) {
            setStatus(ImportStatus.MIDDLE);
        }
    }
}
