/*
 * Reads and writes connection lists in two layouts: a ZIP archive with a storage-info entry and an
 * XML connections entry, and a folder holding the same two parts as separate files. Both read
 * paths parse the XML through ConnectionXmlSerializer into a ConnectionSnapshot. Each connection
 * is then stamped with one last-modified time, taken from the ZIP entry or from the file.
 * readZipBytes also mirrors what it read into baseDir when baseDir is set. The filtered readers
 * keep at most three non-excluded connections.
 */
package t3.utils.connman.storage;

import com.thoughtworks.xstream.XStreamException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.math3.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.utils.ai.CryptoEngine;
import app.utils.connman.ConnectionInfo2;

public class ConnectionFileStore {

  public static final String STORAGE_INFO_ENTRY = "3t.connectionmanager.storageinfo";
  public static final String CONNECTIONS_ENTRY = "3t.connectionmanager.connections";

  /**
   * The folder file names equal the ZIP entry names, so a folder holds the same two parts as the
   * archive.
   */
  private static final String STORAGE_INFO_FILE = "3t.connectionmanager.storageinfo";
  private static final String CONNECTIONS_FILE = "3t.connectionmanager.connections";

  /**
   * The folder that readZipBytes mirrors into and that readStorageInfoBytes reads from. When it is
   * null the mirror copy is skipped, but readStorageInfoBytes needs it set.
   */
  private Path baseDir;

  public Path getBaseDir() {
    return baseDir;
  }

  public void setBaseDir(Path baseDir) {
    this.baseDir = baseDir;
  }

  /**
   * Empty or entry-less contents make readZipEntry return null, so this throws the IOException.
   * Example: if the connections entry was written at time T, every parsed connection gets
   * lastModified T.
   */
  public ConnectionSnapshot readZipBytes(byte[] contents) throws IOException {

    final Pair result = readZipEntry(contents, CONNECTIONS_ENTRY);
    if (result == null) {
      throw new IOException("Expected ZIP entry with name '" + CONNECTIONS_ENTRY + "'.");
    }
    // The first half of the pair holds the entry bytes. They are decoded as UTF-8, the encoding
    // that toXml writes.
    final String xmlContent = new String((byte[]) result.getFirst(), StandardCharsets.UTF_8);

    // Parsing runs before the folder copy, so a parse failure throws before anything is written to
    // baseDir.
    final ConnectionSnapshot parseResult = new ConnectionXmlSerializer()
        .fromXml(xmlContent);
    // add last modified time stamps
    parseResult.getConnections().forEach((ConnectionInfo2 i) -> i.setLastModified(
        (Instant) result.getSecond()));

    // Migrate old format to new storage format
    writeFolderCopy(parseResult);
    return parseResult;
  }

  public ConnectionSnapshot readFolder(Path path)
      throws IOException {
    return readConnectionsFile(path);
  }

  /**
   * The connections of a plain connections folder.
   */
  public List<ConnectionInfo2> readPlaintextFile(Path path) throws IOException {
    return readFolder(path).getConnections();
  }

  /**
   * Rewrites both files in baseDir because writeFolder truncates existing files, so any older
   * folder contents are replaced.
   */
  private void writeFolderCopy(ConnectionSnapshot parseResult) throws IOException {
    if (this.baseDir != null) {
      Files.createDirectories(this.baseDir);
      this.writeFolder(this.baseDir, parseResult.getConnections(),
          CryptoEngine.getInstance().encrypt(ConnectionStore.STORAGE_KEY_NAME.toCharArray(),
              ConnectionStore.ENCRYPTION_SALT));
    }
  }

  /**
   * Every connection gets the connections file's own modification time, not a per-connection
   * value.
   */
  private ConnectionSnapshot readConnectionsFile(Path path)
      throws IOException {
    final Path connectionsFilePath = path.resolve(CONNECTIONS_FILE);
    if (!Files.exists(connectionsFilePath)) {
      throw new IOException(
          "Expected file '" + CONNECTIONS_FILE + "' in folder: " + path);
    }
    final String connectionsContent = Files
        .readString(connectionsFilePath, StandardCharsets.UTF_8);
    ConnectionSnapshot parseResult = new ConnectionXmlSerializer()
        .fromXml(connectionsContent);

    // add last modified time stamps
    final Instant lastModified = Instant.ofEpochMilli(connectionsFilePath.toFile().lastModified());
    parseResult.getConnections().forEach(i -> i.setLastModified(lastModified));
    return parseResult;
  }

  /**
   * Returns the raw storage-info bytes unchanged. Throws IOException when the file is absent from
   * baseDir.
   */
  public byte[] readStorageInfoBytes() throws IOException {
    final Path storageFilePath = baseDir.resolve(STORAGE_INFO_FILE);
    if (!Files.exists(storageFilePath)) {
      throw new IOException(
          "Expected file '" + STORAGE_INFO_FILE + "' in folder: " + baseDir);
    }
    return Files.readAllBytes(storageFilePath);
  }

  public ConnectionSnapshot readAndFilter(byte[] contents) throws IOException {

    return filterLimited(readZipBytes(contents));
  }


  public ConnectionSnapshot readFolderFiltered(Path connectionsFolder) throws IOException {

    return filterLimited(readFolder(connectionsFolder));
  }

  @NotNull
  private static ConnectionSnapshot filterLimited(ConnectionSnapshot snapshot) {
    final List<ConnectionInfo2> connections = snapshot.getConnections();
    int version = snapshot.getVersion();
    List result = connections.stream().filter((c) -> {
      return !c.isExcluded();
    }).limit(3L).collect(Collectors.toList());
    return new ConnectionSnapshot(version, result);
  }

  public byte[] zipConnections(Collection connections, byte[] keyInfo)
      throws IOException {

    ByteArrayOutputStream stream = new ByteArrayOutputStream(8192);
    try (
        ZipOutputStream zipStream = new ZipOutputStream(stream)
    ) {
      // keep metadata before connections.
      zipStream.putNextEntry(new ZipEntry(STORAGE_INFO_ENTRY));
      zipStream.write(keyInfo);

      zipStream.putNextEntry(new ZipEntry(CONNECTIONS_ENTRY));
      new ConnectionXmlSerializer().toXml(connections, zipStream);

    } catch (XStreamException | IOException e) {
      Logger.warn(e, "Internal error serializing connections");
      throw e;
    } catch (Exception e) {
      Logger.error(e, "Error serializing connections");
      throw e;
    }

    // The bytes are taken after try-with-resources has closed the ZIP stream, which completes the
    // archive. Bytes read inside the block would be incomplete.
    return stream.toByteArray();
  }

  /**
   * The storage-info file is written first. If that write fails, the method throws before the
   * connections file is opened, so the old connections file stays untouched.
   */
  public void writeFolder(Path path, Collection connections, byte[] keyInfo)
      throws IOException {

    Files.createDirectories(path);

    final Path storageInfoPath = path.resolve(STORAGE_INFO_FILE);
    final Path connectionsPath = path.resolve(CONNECTIONS_FILE);

    try (
        OutputStream stream = Files.newOutputStream(storageInfoPath,
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
    ) {
      stream.write(keyInfo);
    } catch (IOException e) {
      Logger.warn(e, "Error writing storage info file");
      throw e;
    }

    try (
        OutputStream outputStream = Files.newOutputStream(connectionsPath,
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
            StandardOpenOption.WRITE);
        OutputStream buffered = new BufferedOutputStream(outputStream);
    ) {
      new ConnectionXmlSerializer().toXml(connections, buffered);
      buffered.flush();
    } catch (XStreamException | IOException e) {
      Logger.warn(e, "Error serializing connections to XML file: " + connectionsPath);
      throw e;
    } catch (Exception e) {
      Logger.error(e, "Unexpected error serializing connections");
      throw e;
    }

    Logger.info("Connection info stored successfully in " + path);
  }

  /**
   * Returns null when the archive has no storage-info entry. Callers must handle null as well as
   * an IOException.
   */
  public byte[] extractStorageInfo(byte[] contents) throws IOException {
    final Pair result = readZipEntry(contents, STORAGE_INFO_ENTRY);
    return result == null ? null : (byte[]) result.getFirst();
  }

  /**
   * Scans the entries in order and returns the first one whose name matches exactly, as its bytes
   * and its time. Returns null when none match, including for an empty array.
   */
  public Pair readZipEntry(byte[] contents, String entryName)
      throws IOException {
    try (
        ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(contents))
    ) {
      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        if (entry.getName().equals(entryName)) {
          // IOUtils reads only up to the end of the current entry, so the bytes belong to this
          // entry alone.
          return new Pair(IOUtils.toByteArray(zipInputStream),
              Instant.ofEpochMilli(entry.getTime()));
        }
      }
    } catch (Exception e) {
      Logger.warn(e, "Could not read connection list from disk");
      throw e;
    }
    return null;
  }
}
