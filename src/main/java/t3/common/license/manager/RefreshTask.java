package t3.common.license.manager;

import java.util.TimerTask;

/**
 * Runs on the timer thread and hands each tick off to its own thread.
 */
class RefreshTask extends TimerTask
{
    final LicenseRefresher refresher;

    RefreshTask(LicenseRefresher refresher)
    {
        this.refresher = refresher;
    }

    @Override
    public void run()
    {
        // The timer thread is a daemon thread. Running the refresh in a
        // non-daemon thread makes the JVM wait for the refresh to finish.
        Thread refreshThread = new Thread(() -> refresher.refreshIfDue(), "License refresh (triggered by timer)");
        // The timer keeps ticking while this thread runs, so a slow refresh can overlap the next
        // one.
        refreshThread.setDaemon(false);
        refreshThread.start();
    }
}
