/*
 * Polls for push notices on a daemon Timer, keeps those eligible for this version, edition and
 * setting, and shows the unseen ones as notifications on the display thread. knownNotifications is
 * shared static state holding the stored NoticeSummary set. It is written by start, by
 * PushNotificationTask when still null, and by the dismiss callback, and isKnown reads it to skip
 * notices already dismissed. Each call to start creates another timer.
 */
package t3.dataman.gui.banner.push;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

import t3.common.net.http.RestClient;
import t3.dataman.gui.banner.push.model.Notice;
import t3.dataman.gui.banner.push.model.NoticeSummary;
import t3.utils.Edition;
import t3.utils.AppRuntime;
import t3.utils.connman.version.ReleaseVersion;
import t3.utils.gui.dismissible.DismissibleStore;
import t3.utils.gui.dismissible.Notification;
import t3.utils.gui.dismissible.NotificationType;
import t3.utils.settings.groups.NotificationSettings;
import t3.utils.widgets.PaintUtil;

public class PushNotificationManager {

    /**
     * 20 × 60 × 1000 = 1,200,000 ms, one poll every 20 minutes.
     */
    public static final int PERIOD_MS = 20 * 60 * 1000;

    /**
     * Null while nothing has loaded or the store file is absent; isKnown then treats every notice
     * as unseen.
     */
    static Set knownNotifications = null;

    public static void start() {
        final PushNotificationClient client =
                new PushNotificationClient(RestClient.create());

        // A daemon timer thread does not keep the JVM alive on exit.
        final Timer timer = new Timer("Push notification manager", true);

        knownNotifications = PushNotificationStore.getInstance()
                .loadNotifications();

        // A delay of 0 runs the first poll at once; later polls follow at a fixed rate.
        timer.scheduleAtFixedRate(new PushNotificationTask(client), 0, PERIOD_MS);
    }

    /**
     * Keeps only notices that apply to the running version and context, with optional notices included
     * only when the setting allows it.
     */
    public static List<Notice> filterEligible(final List<Notice> notifications) {
        final Edition edition =
                AppRuntime.getInstance().getContext();
        final ReleaseVersion version = AppRuntime.getCurrentVersion();
        final boolean includeOptional = NotificationSettings
                .getInstance().isAllowOptionalPushNotifications();

        return notifications.stream().filter(notice
                -> notice.appliesTo(version, edition, includeOptional))
                .toList();
    }

    /**
     * Notices already saved as known are skipped. A notice is saved, and knownNotifications
     * reloaded, only from the callback passed to DismissibleStore.show, so a notice not yet
     * dismissed is offered again on the next poll.
     */
    static void showNotifications(final List<Notice> notifications) {
        // The loop and the DismissibleStore calls run through PaintUtil.runOnDisplay.
        PaintUtil.runOnDisplay(() -> {
            for (Notice n : notifications) {
                if (isKnown(n.getUuid())) {
                    continue;
                }

                final Notification notification = new Notification(
                        NotificationType.PUSH_NOTIFICATION,
                        n.getTitle(),
                        n.getMessage(),
                        "",
                        () -> {
                        });

                DismissibleStore.INSTANCE
                        .show(notification, n.getUuid(), () -> {
                            final NoticeSummary notice =
                                    new NoticeSummary();
                            notice.setUuid(n.getUuid().toString());
                            notice.setMessage(n.getMessage());
                            notice.setTitle(n.getTitle());
                            PushNotificationStore.getInstance()
                                    .saveNotification(notice);
                            // The set is reloaded after saving, so isKnown skips this notice on
                            // the next poll.
                            knownNotifications = PushNotificationStore.getInstance().loadNotifications();
                        });
            }
        });
    }

    /**
     * NoticeSummary holds the uuid as a string, so the comparison uses uuid.toString(). A notice
     * with a null uuid is never treated as known.
     */
    private static boolean isKnown(final UUID uuid) {
        if (null == uuid || null == knownNotifications) {
            return false;
        }

        for (final NoticeSummary known : (Set<NoticeSummary>) knownNotifications) {
            if (known.getUuid().equals(uuid.toString())) {
                return true;
            }
        }

        return false;
    }
}
