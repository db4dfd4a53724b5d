package t3.utils.export.importui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionInfo;
import t3.utils.gui.ImportDialog;

/**
 * Owner of the import dialogs: it knows the open connections an import can write to and which of
 * them the user chose as the target.
 */
public class Notification {
    final Shell shell;
    final List<ConnectionInfo> targets = new ArrayList<>();
    /**
     * Holds at most one connection, since selectTarget clears it first.
     */
    final List<ConnectionInfo> targetSelection = new ArrayList<>();

    public Notification (final Shell shell, final List<ConnectionInfo> targets) {
        this.shell = shell;
        // A copy, so later changes to the caller's list do not show here.
        this.targets.addAll(targets);
    }

    public Shell getShell () {
        return shell;
    }

    public List<ConnectionInfo> getTargets () {
        return targets;
    }

    /**
     * True when some connection is open that an import can write to.
     */
    public boolean isTargetAvailable () {
        return !targets.isEmpty();
    }

    public void selectTarget (final ConnectionInfo target) {
        targetSelection.clear();
        // Null clears the selection.
        if (target != null) {
            targetSelection.add(target);
        }
    }

    public ConnectionInfo getSelectedTarget () {
        // Null when nothing is selected.
        return targetSelection.isEmpty() ? null : targetSelection.get(0);
    }

    public void showDialog (final ImportDialog dialog) {
        dialog.open();
    }
}
