/*
 * A settings format whose read and write do nothing, so nothing is saved and a read leaves the map
 * as it was.
 */
package t3.utils.settings;

import java.io.InputStream;
import java.io.OutputStream;

class NoOpSettingsFormat extends SettingsFormat {

    @Override
    public void write(SettingsMap settingsMap, OutputStream to) {
    }

    @Override
    public void read(SettingsMap settingsMap, InputStream from) {
    }
}
