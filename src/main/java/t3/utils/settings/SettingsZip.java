/*
 * Reads and writes settings as a zip that holds one properties entry, whose body is the settings
 * map serialized as XML by XStreamFactory. Writing always uses the entry name Studio3T.properties.
 * Reading accepts four entry names, so files that use any of them can still be loaded.
 */
package t3.utils.settings;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.utils.XStreamFactory;

final class SettingsZip {
    /**
     * The constructor throws, so only the static helpers are used.
     */
    private SettingsZip() {
        throw new RuntimeException("This class is not meant to be instantiated");
    }

    static void writeZip(AppPreferences settings, Path file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            // A file written here is found by readZip only at its fourth entry-name check.
            zip.putNextEntry(new ZipEntry("Studio3T.properties"));
            IOUtils.write(toPropertiesString(settings), zip, StandardCharsets.UTF_8);
        }
    }

    /**
     * Converts the toMap snapshot, so the zip holds the same entries as the preferences' map view.
     */
    static String toPropertiesString(AppPreferences preferences) {
        return XStreamFactory.toXml(preferences.toMap());
    }

    static Map readZip(Path file) throws IOException {
        File f = file.toFile();
        // A missing file is not an error: the warning is logged and an empty map comes back, so
        // callers get no entries.
        if (!f.exists()) {
            Logger.warn("Missing file to load: " + f.getName() + ". Skipping this step.");
            return Collections.emptyMap();
        }
        try (ZipFile zipFile = new ZipFile(f)) {
            // The names are tried in a fixed order, and the first one present wins. A zip holding
            // several of them is read from the earliest name in this list.
            ZipEntry entry = zipFile.getEntry("3T.mongochef-enterprise.properties");

            if (entry == null) {
                entry = zipFile.getEntry("3T.mongochef-pro.properties");
            }
            if (entry == null) {
                entry = zipFile.getEntry("3T.data-man-mongodb.properties");
            }
            if (entry == null) {
                entry = zipFile.getEntry("Studio3T.properties");
            }

            // A zip that holds none of the four names fails with IllegalStateException rather than
            // returning an empty map.
            if (entry == null) {
                throw new IllegalStateException("No property zip entries found");
            }

            try (InputStream is = zipFile.getInputStream(entry)) {
                String data = IOUtils.toString(is, StandardCharsets.UTF_8);
                return parseProperties(data);
            }
        }
    }

    /**
     * Uses a freshly configured XStream and casts the result to Map, so XML whose root object is
     * not a map fails with ClassCastException.
     */
    static Map parseProperties(String from) {
        XStream xs = XStreamFactory.create();
        XStreamFactory.configure(xs);
        return (Map) xs.fromXML(from);
    }
}
