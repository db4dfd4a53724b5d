/*
 * Watches the first heap memory pool that supports usage thresholds and shows a banner when memory
 * stays high. start sets a JMX usage threshold at 85% of the pool's maximum. When that threshold
 * is crossed and no check loop is running, it requests a garbage collection on the UI thread and
 * starts one through restart. Each check reschedules itself every 1500 ms on the display timer and
 * counts consecutive readings above 85% and below 80%. The loop shows the banner after two high
 * readings and removes it and stops after three low ones. It also stops when the shell is disposed
 * or the user closes the banner.
 */
package t3.utils.widgets;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

import javax.management.NotificationEmitter;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.banner.BannerKey;
import t3.dataman.gui.banner.BannerListener;
import t3.dataman.gui.banner.Banners;

public class MemoryMonitor {
  private final Shell shell;
  private final BannerListener notifier;

  /**
   * This flag is true while a check loop is scheduled. It keeps the threshold listener from
   * starting a second loop.
   */
  private boolean monitoring;
  /**
   * Once this is true, a missing banner is read as the user having closed it.
   */
  private boolean notificationShown;
  /**
   * These count consecutive readings on each side. Each one is reset to zero as soon as a reading
   * falls on the other side.
   */
  private int upperBreachCount;
  private int lowerBreachCount;
  /**
   * Set by start. restart, check and showNotification all read it, so start must run first.
   */
  private MemoryPoolMXBean tenuredPool;

  private static final int CHECK_INTERVAL_MS = 1500;
  private static final int UPPER_BREACH_LIMIT = 2;
  private static final int LOWER_BREACH_LIMIT = 3;

  private static final long UPPER_PERCENT = 85;
  private static final long LOWER_PERCENT = 80;

  public MemoryMonitor(Shell shell, BannerListener notifier) {
    this.shell = shell;
    this.notifier = notifier;
    monitoring = false;
    upperBreachCount = 0;
    lowerBreachCount = 0;
    notificationShown = false;
  }

  public void start() {
    tenuredPool = findTenuredPool();

    long maxMemory = tenuredPool.getUsage().getMax();
    // Example: a maximum of 1,000,000,000 bytes gives a threshold of 850,000,000.
    long threshold = Math.round(maxMemory * (UPPER_PERCENT / 100.0));

    tenuredPool.setUsageThreshold(threshold);

    // Register listener
    NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();

    // The notification may arrive off the UI thread, so its work is posted to the UI thread, where
    // all monitor state is touched.
    emitter.addNotificationListener((notification, handback) -> {
      if (notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
        PaintUtil.runOnUiThread(() -> {
          // Crossings that happen while a loop is running are ignored.
          if (!monitoring) {
            // Request a garbage collection before monitoring starts
            System.gc();
            restart();
          }
        });
      }
    }, null, null);
  }

  /**
   * Resets the counters and the banner flag before scheduling the first check, so an earlier run's
   * counts never carry over.
   */
  public void restart() {
    monitoring = true;
    upperBreachCount = 0;
    lowerBreachCount = 0;
    notificationShown = false;
    scheduleCheck();
  }

  private void scheduleCheck() {
    // SWT's timerExec must be called on the UI thread, so the scheduling itself is posted through
    // runOnDisplay.
    Display display = PaintUtil.getDisplay();
    PaintUtil.runOnDisplay(display, () -> {
      display.timerExec(CHECK_INTERVAL_MS, () -> PaintUtil.runOnDisplay(display, this::check));
    });
  }

  private void check() {
    if (shell.isDisposed()) {
      monitoring = false;
      Logger.info("Memory monitor update: Shell is disposed, stopping monitor.");
      return;
    }

    MemoryUsage usage = tenuredPool.getUsage();
    long max = usage.getMax();
    long used = usage.getUsed();
    // Dividing before multiplying keeps max times 85 from overflowing a long, and drops the
    // remainder below 100. Example: a maximum of 1,000,000,099 gives 850,000,000 here.
    long upperThreshold = max / 100 * UPPER_PERCENT;
    long lowerThreshold = max / 100 * LOWER_PERCENT;

    // A reading between 80% and 85% resets both counters. Example: readings of 86% and then 87%
    // bring upperBreachCount to 2, which shows the banner.
    if (used > upperThreshold) {
      upperBreachCount++;
      Logger.info("Memory above upper limit (" + upperBreachCount + ")");
    } else {
      upperBreachCount = 0;
      Logger.info("Memory below upper limit (" + lowerBreachCount + ")");
    }

    if (used < lowerThreshold) {
      lowerBreachCount++;
      Logger.info("Memory below lower limit (" + lowerBreachCount + ")");
    } else {
      lowerBreachCount = 0;
      Logger.info("Memory above lower limit (" + lowerBreachCount + ")");
    }

    // The low-memory exit is tested first, so three low readings end the loop even if the banner
    // was never shown.
    if (lowerBreachCount >= LOWER_BREACH_LIMIT) {
      Logger.info("Closing notification and stopping monitor.");
      notifier.removeBanners(BannerKey.CRITICAL_MEMORY_USAGE);
      monitoring = false;
      return;
    }

    // Before the banner appears, the loop keeps polling whatever the reading.
    if (!notificationShown) {
      if (upperBreachCount >= UPPER_BREACH_LIMIT) {
        Logger.info("Showing notification ...");
        showNotification();
      }
      scheduleCheck();
    } else {
      // Returning without rescheduling ends the loop. With monitoring false, the next threshold
      // notification can start it again.
      if (!isNotificationVisible()) {
        Logger.info("User closed notification, stopping monitor.");
        monitoring = false;
      } else {
        Logger.info("Updating notification ...");
        // The banner is re-added each tick with the pool's current used and maximum values.
        showNotification();
        // Request a garbage collection while memory stays above the upper limit
        if (upperBreachCount > 0) {
          System.gc();
        }
        scheduleCheck();
      }
    }
  }

  private boolean isNotificationVisible() {
    return notifier.hasBanner(BannerKey.CRITICAL_MEMORY_USAGE);
  }

  private void showNotification() {
    notificationShown = true;
    notifier.addBanner(
      Banners.memoryUsage(
        tenuredPool.getUsage().getUsed(),
        tenuredPool.getUsage().getMax()));
  }

  /**
   * The JVM's pool order decides which pool is chosen. If no heap pool qualifies, the
   * AssertionError makes start fail.
   */
  private static MemoryPoolMXBean findTenuredPool() {
    for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
      if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()) {
        return pool;
      }
    }
    throw new AssertionError("Could not find tenured space");
  }

}
