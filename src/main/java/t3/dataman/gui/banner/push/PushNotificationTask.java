/*
 * Runs one poll: it loads the known-notice set if it is still null, fetches notices, filters them
 * with filterEligible and passes the result to showNotifications. fetchNotifications returns an
 * empty list on failure, so a failed fetch shows nothing and later runs still poll.
 */
package t3.dataman.gui.banner.push;

import java.util.TimerTask;

class PushNotificationTask extends TimerTask {
    final PushNotificationClient client;

    PushNotificationTask(final PushNotificationClient client) {
        super();
        this.client = client;
    }


    @Override
    public void run() {

        // knownNotifications stays null while the store file is missing, so each run tries to load
        // it again.
        if (null == PushNotificationManager.knownNotifications) {
            PushNotificationManager.knownNotifications =
                    PushNotificationStore.getInstance()
                            .loadNotifications();
        }
        PushNotificationManager
                .showNotifications(PushNotificationManager.filterEligible(
                        client.fetchNotifications()));

    }

}
