/*
 * Saves and restores a settings map as UTF-8 JSON text through Gson.
 */
package t3.utils.settings;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;


class JsonSettingsFormat extends SettingsFormat {

    @Override
    public void write(SettingsMap settingsMap, OutputStream to) throws IOException {
        // The map is converted with toMap, so the JSON holds the same keys and values as that
        // snapshot.
        IOUtils.write(new Gson().toJson(settingsMap.toMap()), to, StandardCharsets.UTF_8);
    }

    @Override
    @SneakyThrows
    public void read(SettingsMap settingsMap, InputStream from) throws IOException {
        // Clearing and refilling run as one task inside execute, so a read replaces the earlier
        // contents rather than merging with them. SneakyThrows lets a Throwable from execute pass
        // out unchanged.
        settingsMap.execute(() -> {
            settingsMap.clear();
            // The whole stream is read into a string before parsing, and the top-level JSON object
            // becomes the map whose entries are put back.
            Map<String, String> data = new Gson().fromJson(IOUtils.toString(from, StandardCharsets.UTF_8), Map.class);
            data.forEach(settingsMap::put);
        });
    }
}
