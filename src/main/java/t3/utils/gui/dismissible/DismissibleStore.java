package t3.utils.gui.dismissible;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import t3.dataman.gui.AppWindow;

/**
 * Shows dismissible notifications in one NotificationDialog over the main window, and runs each
 * notification's callback once the user has dismissed it (alone, or with "Dismiss all"). Must be
 * called on the UI thread.
 */
public enum DismissibleStore {
    INSTANCE;

    private NotificationDialog dialog;
    /** Callbacks of the notifications the dialog holds, by id. */
    private final Map<UUID, Runnable> onDismissed = new LinkedHashMap<>();

    public void show(Notification notification, UUID uuid, Runnable dismissed) {
        // A dialog still showing takes the new notice. A repeated id is ignored and keeps its
        // first callback.
        if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
            if (!onDismissed.containsKey(uuid)) {
                onDismissed.put(uuid, dismissed);
                dialog.addNotification(notification, uuid);
            }
            return;
        }
        // A new dialog starts from an empty callback map.
        onDismissed.clear();
        onDismissed.put(uuid, dismissed);
        final NotificationDialog opened = new NotificationDialog(AppWindow.getInstance().getShell(),
                notification, uuid, () -> runDismissed(false), () -> runDismissed(false));
        // Closing the dialog ("Dismiss all", or dismissing the last one) dismisses all it holds.
        opened.closeHandler = () -> runDismissed(true);
        dialog = opened;
        opened.open();
    }

    private void runDismissed(boolean all) {
        if (dialog == null) {
            return;
        }
        // Copied to an array because entries are removed during the loop.
        for (UUID uuid : onDismissed.keySet().toArray(new UUID[0])) {
            if (all || !dialog.getNotifications().containsKey(uuid)) {
                // Removed before it runs, so each callback runs at most once.
                onDismissed.remove(uuid).run();
            }
        }
        if (all) {
            // The dialog is dropped only when everything is dismissed, so the next show opens a
            // new one.
            dialog = null;
        }
    }
}
