/*
 * Persists the NoticeSummary set of dismissed push notices as XStream XML inside a single zip
 * entry named "3t.notifications", in the file AppPaths resolves for "notifications".
 * loadNotifications returns null when the file is absent and an empty set when it can't be read.
 * saveNotification reads the whole set, adds one notice and rewrites the file. The instance is
 * created lazily by getInstance.
 */
package t3.dataman.gui.banner.push;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import t3.dataman.gui.banner.push.model.NoticeSummary;
import t3.utils.AppPaths;
import t3.utils.XStreamFactory;

public class PushNotificationStore {
  private static PushNotificationStore instance;

  private final Path file;

  private PushNotificationStore() {
    file = AppPaths.resolve(
        "notifications");
  }

  /**
   * Returns the shared notifications store.
   */
  @SuppressWarnings("PMD.NonThreadSafeSingleton")
  public static PushNotificationStore getInstance() {
    if (null == instance) {
      instance = new PushNotificationStore();
    }
    return instance;
  }

  public Path getFile() {
    return file;
  }

  public Set loadNotifications() {
    // Null for a missing file is kept distinct from an empty set. PushNotificationTask retries the
    // load on each run while the result is null.
    if (null != file && !Files.exists(file)) {
      Logger.info("Notifications file does not exists: " + file);
      return null;
    }
    return readNotifications(file);
  }

  private Set readNotifications(final Path file) {
    final XStream xStream = XStreamFactory.create();
    Set notificationsStored = new HashSet<>();
    try (final ZipInputStream zipInputStream = new ZipInputStream(
        new BufferedInputStream(Files.newInputStream(file)))) {
      ZipEntry zipEntry = zipInputStream.getNextEntry();
      // Only the first entry is read, and only when it has the expected name; otherwise the empty
      // set is returned.
      if (zipEntry != null && "3t.notifications".equals(zipEntry.getName())) {
        final Object stored = xStream.fromXML(zipInputStream);
        // A payload that is not a Set is ignored and gives an empty set.
        if (stored instanceof Set) {
          notificationsStored = (Set) stored;
        }
      }
    } catch (Exception e) {
      // Read errors are logged without a stack trace and yield whatever set was built so far.
      Logger.error("Error while reading push notifications: " + e);
    }
    return notificationsStored;
  }

  public void saveNotification(final NoticeSummary notice) {
    if (null == notice || null == file) {
      return;
    }

    Set storedNotifications = new HashSet<>();
    if (Files.exists(file)) {
      // The existing set must be read before the output stream opens, because
      // Files.newOutputStream truncates the file.
      storedNotifications = readNotifications(file);
    }
    storedNotifications.add(notice);

    try (final ZipOutputStream zipOutputStream = new ZipOutputStream(
        new BufferedOutputStream(Files.newOutputStream(file)))) {
      final XStream xStream = XStreamFactory.create();
      //add notification set to zip file
      zipOutputStream.putNextEntry(new ZipEntry("3t.notifications"));
      // The XML goes straight into the open entry; try-with-resources closes the zip and finishes
      // the entry.
      xStream.toXML(storedNotifications, zipOutputStream);

    } catch (Exception e) {
      Logger.error("Error while saving push notifications: " + e);
    }
  }


}
