/*
 * Records which quickstart progress items the user has reached and keeps them in a zip file under
 * the data directory. initialize() loads the saved set, then registers this enum with
 * EventDispatcher and as EventHub's single listener, so both tracked events and hub events reach
 * processEvent. processEvent looks up each event in EventTypeMap. When the item is new, it adds
 * the item, rewrites the whole set to disk and refreshes the app window. writeProgress and
 * loadProgress share one file layout: a single zip entry holding the set as XStream XML.
 */
package t3.utils.events;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.AppWindow;
import t3.dataman.gui.quickstart.EventTypeMap;
import t3.dataman.gui.quickstart.ProgressItem;
import t3.utils.AppPaths;
import t3.utils.XStreamFactory;
import t3.utils.analytics.EventDispatcher;
import t3.utils.tracking.ProgressListener;
import t3.utils.tracking.TrackedEvent;

public enum QuickstartProgress implements EventListener, ProgressListener {
    INSTANCE;

    /**
     * Resolved once, when the enum is initialized. requireNonNull throws at that point if AppPaths
     * gives no data directory, and the enum then fails to initialize.
     */
    private final Path progressPath = Paths.get(Objects.requireNonNull(AppPaths.getDataDirectory()).toString(), "progress");
    private static final String fileName = "progress_v1";

    /**
     * Non-null set of progress items. Items are saved as a file.
     */
    private Set<ProgressItem> progress = new HashSet<>();

    public void initialize() {
        // Loading runs before the listeners are registered, because loadProgress clears the set
        // and would drop any item added by an earlier event.
        loadProgress();
        EventDispatcher.INSTANCE.addListener(this);
        EventHub.INSTANCE.setListener(this);
    }

    public void writeProgress() {
        try {
            if (!Files.exists(progressPath)) {
                Files.createDirectories(progressPath);
            }
            // The output file is created or overwritten each time, and the whole set is rewritten
            // rather than appended.
            try (ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(progressPath.toString(), fileName))))) {
                final XStream xs = XStreamFactory.create();
                // The entry name must match the check in loadProgress, or the saved file will not
                // load.
                zo.putNextEntry(new ZipEntry("3t.progress"));
                // Items are written as "feature" elements, and loadProgress registers the same
                // alias to read them back.
                xs.alias("feature", ProgressItem.class);
                xs.toXML(progress, zo);
            }
        } catch (IOException e) {
            Logger.error(e, "Failed to write progress for quickstart tab to file");
        }
    }

    public void loadProgress() {
        // The set is cleared first, so a missing or unreadable file leaves progress empty rather
        // than stale.
        progress.clear();
        if (Files.notExists(Paths.get(progressPath.toString(), fileName))) {
            Logger.info("Progress file does not exist: " + progressPath);
            return;
        }
        try (InputStream fis = new BufferedInputStream(Files.newInputStream(Paths.get(progressPath.toString(), fileName)))) {
            final XStream xs = XStreamFactory.create();
            ZipInputStream zi = new ZipInputStream(fis);
            final ZipEntry entry = zi.getNextEntry();
            // Only the first zip entry is read. A different name throws here, and a zip with no
            // entries makes getNextEntry return null, so the method call throws. The catch below
            // logs both cases.
            if (!entry.getName().equals("3t.progress")) throw new IllegalStateException();
            // Older progress files refer to the item class by earlier names
            xs.alias("t3.dataman.gui.p.cmyl", ProgressItem.class);
            xs.alias("t3.dataman.gui.p.wRYW", ProgressItem.class);
            xs.alias("t3.dataman.gui.p.r2Kw", ProgressItem.class);
            xs.alias("t3.dataman.gui.p.b", ProgressItem.class);
            xs.alias("feature", ProgressItem.class);
            // The deserialized set replaces the field instead of being merged into it.
            progress = (HashSet<ProgressItem>) xs.fromXML(zi);
        } catch (Exception e) {
            Logger.error(e, "Failed to load progress (unable to load file)");
        }
    }

    public Set<ProgressItem> getProgress() {
        return progress;
    }

    @Override
    public void receive(final TrackedEvent event, final Document details) {
        processEvent(event);
    }

    @Override
    public void receive(final EventType e) {
        processEvent(e);
    }

    /**
     * Serves both TrackedEvent and EventType values through one EventTypeMap lookup. Events with
     * no mapped item, and items already recorded, cause no write and no refresh.
     */
    private <T extends Enum<T>> void processEvent(final T eventEnum) {
        final ProgressItem item = EventTypeMap.EVENT_ITEMS.get(eventEnum);
        if (item != null && !progress.contains(item)) {
            progress.add(item);
            writeProgress();
            AppWindow.getInstance().refresh();
        }
    }
}
