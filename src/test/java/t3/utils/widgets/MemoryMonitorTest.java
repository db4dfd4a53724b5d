/*
 * Tests the low-memory banner in a JVM of its own, because filling the heap would disturb the test
 * run. The test method starts this class's main with a 96 MB heap and serial GC, and main reports
 * what it saw as two lines on standard output. main fills the heap with 256 KB arrays until the
 * banner appears, then drops them and waits for the banner to go. The test reads all output,
 * requires exit within 90 seconds with code 0, and looks for both lines.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.banner.BannerKey;
import t3.dataman.gui.banner.BannerPanel;

class MemoryMonitorTest {

    /**
     * Runs in a JVM of its own with a small heap: the main window with its monitor started as the
     * program starts it, the heap filled past the upper limit, then freed.
     */
    public static void main(String[] args) {
        Display display = new Display();
        AppWindow window = new AppWindow(display);
        window.open();
        BannerPanel panel = null;
        for (Control child : window.getShell().getChildren()) {
            if (child instanceof BannerPanel banners) {
                panel = banners;
            }
        }
        new MemoryMonitor(window.getShell(), panel).start();
        // Takes the first heap pool that supports a usage threshold; with none, orElseThrow ends
        // the child with an exception and a nonzero exit code.
        MemoryPoolMXBean pool = ManagementFactory.getMemoryPoolMXBeans().stream()
                .filter(p -> p.getType() == MemoryType.HEAP && p.isUsageThresholdSupported()).findFirst().orElseThrow();
        List<byte[]> hog = new ArrayList<>();
        // A lambda needs an effectively final local, and panel is reassigned in the loop above.
        BannerPanel shown = panel;
        pump(() -> {
            // Each check adds at most one array, and only below 90% of the pool's maximum, so the
            // heap fills without reaching OutOfMemoryError; hog keeps the arrays reachable.
            if (pool.getUsage().getUsed() < pool.getUsage().getMax() * 0.9) {
                hog.add(new byte[256 * 1024]);
            }
            return shown.hasBanner(BannerKey.CRITICAL_MEMORY_USAGE);
        });
        System.out.println("shown " + shown.hasBanner(BannerKey.CRITICAL_MEMORY_USAGE));
        hog.clear();
        // Clearing hog makes the arrays unreachable, and the collection brings used memory back
        // under the limit.
        System.gc();
        pump(() -> !shown.hasBanner(BannerKey.CRITICAL_MEMORY_USAGE));
        System.out.println("taken down " + !shown.hasBanner(BannerKey.CRITICAL_MEMORY_USAGE));
        display.dispose();
    }

    private static void pump(BooleanSupplier done) {
        t3.utils.EventLoop.runUntil(done, 30000);
    }

    @Test
    void theLowMemoryBannerShowsAboveTheLimitAndGoesBelowIt(@TempDir Path dir) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Passes the test's temporary folder as dataman.data.dir and the current class path, so
        // the child can load this class as its main class.
        Process process = new ProcessBuilder(java, "-Xmx96m", "-XX:+UseSerialGC", "-Ddataman.data.dir=" + dir,
                "-cp", System.getProperty("java.class.path"), MemoryMonitorTest.class.getName())
                .redirectErrorStream(true).start();
        // Reads until the child closes its output; with stderr merged in, exceptions from the
        // child appear in every failure message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(90, TimeUnit.SECONDS));
        assertTrue(output.contains("shown true"), output);
        assertTrue(output.contains("taken down true"), output);
        assertEquals(0, process.exitValue(), output);
    }
}
