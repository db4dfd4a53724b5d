package t3.utils.connman.storage;

import com.google.common.collect.ImmutableList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo2;
import t3.utils.AppPaths;
import t3.utils.ConnectionMigrator;
import t3.utils.FeatureFlags;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.KeyStoreType;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * This abstract class handles storage of connection lists on disk. All the complicated details of
 * serializing lists of connections, and handling legacy processing are handled in this abstract
 * class.
 */
public abstract class ConnectionStore {

  /**
   * Upper bound on stored connections; nothing in this class enforces it.
   */
  public static final int MAX_CONNECTIONS = 43;

  public static final int MIN_VERSION_DIGITS = 3;

  /**
   * The current connection file version which should be used for new installed. Files with higher
   * versions can be assumed to have been saved by a newer version.
   */
  public static final int CURRENT_FILE_VERSION = 100;

  static final String STORAGE_KEY_NAME = "Studio3T.connection.storageINFO";

  /**
   * A salt used for encryption.
   */
  static final byte[] ENCRYPTION_SALT =
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Newest file versions at or below this number count as legacy format and get upgradeConnections
   * on migration.
   */
  private static final int LEGACY_VERSION_LIMIT = 36;
  /**
   * Shared by all subclasses so only one upgrade dialog appears per run.
   */
  private static boolean upgradeWarningShown = false;
  /**
   * Classes that still have to show the upgrade warning.
   */
  private static Map upgradeWarnedClasses = new HashMap<>();
  protected final Shell shell;
  private final Pattern fileNamePattern;
  private final String fileNameFormat;
  private final List listeners = new ArrayList();
  private List lastKnownConnections = new ArrayList();

  /**
   * Prefix and suffix are quoted, so only the digits between them form the version, e.g. "conn"
   * and ".dat" match "conn100.dat" as version 100.
   */
  public ConnectionStore(Shell shell, String fileNamePrefix, String fileNameSuffix) {
    this.shell = shell;
    this.fileNamePattern = Pattern
        .compile(Pattern.quote(fileNamePrefix) + "(\\d+)" + Pattern.quote(fileNameSuffix));
    this.fileNameFormat = fileNamePrefix + "%d" + fileNameSuffix;
  }

  abstract String getFileName();

  protected Path getStoragePath() {
    return AppPaths.getDataDirectory().resolve(getFileName());
  }

  protected Shell getShell() {
    return shell;
  }

  /**
   * Get list of legacy files. The list should be in the same order required to migrate
   * connections. If one file takes priority over another for migrating. The
   * first file in the list has higher priority. For example, consider there is a file
   * "prefs1.xml" and "prefs2.json". If the preference file "prefs2.json" takes priority when
   * migrating, then that file should be prioritizes with a lower index in the returned list.
   */
  protected List getLegacyPaths() {
    return ImmutableList.of();
  }

  protected abstract String getUpgradeMessage();

  /**
   * Warns only when a file with a version above CURRENT_FILE_VERSION exists; any failure is
   * swallowed so loading continues.
   */
  protected void warnIfUpgradeAvailable() {
    try {
      // findNewestFileName returns null when no newer file exists, so the path is only checked
      // when a newer name was found.
      Path fileName = AppPaths.resolve(findNewestFileName());
      if (fileName != null && Files.exists(fileName)) {
        if ((Boolean) upgradeWarnedClasses.getOrDefault(this.getClass(), true)) {
          // The dialog itself is shown only once, whichever class finds the newer file first.
          if (!upgradeWarningShown) {
            MessageDialog.openWarning(shell, "Upgrading this application is encouraged",
                getUpgradeMessage());
          }

          // Set even when the dialog was skipped, so later classes are marked as warned without a
          // second dialog.
          upgradeWarningShown = true;
          upgradeWarnedClasses.put(this.getClass(), false);
        }
      }
    } catch (Exception e) {
      // Don't do anything.
    }
  }

  /**
   * With no numbered file present the newest version stays 0, which counts as legacy.
   */
  private boolean isLegacyFormat() {
    int newestVersion = 0;
    Collection<File> files = FileUtils.listFiles(AppPaths.resolve("").toFile(), null, false);
    for (File f : files) {
      Matcher matcher = fileNamePattern.matcher(f.getName());
      if (matcher.matches()) {
        try {
          int newVersion = Integer.parseInt(matcher.group(1));
          // Digits too long for an int make parseInt throw, and that file is skipped.
          newestVersion = Math.max(newestVersion, newVersion);
        } catch (Exception e) {
          // Not a number after all. Skip this file.
        }
      }
    }

    if (newestVersion <= LEGACY_VERSION_LIMIT) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same scan as isLegacyFormat, but it returns a name only for a version above
   * CURRENT_FILE_VERSION.
   */
  private String findNewestFileName() {
    int newestVersion = 0;
    Collection<File> files = FileUtils.listFiles(AppPaths.resolve("").toFile(), null, false);
    for (File f : files) {
      Matcher matcher = fileNamePattern.matcher(f.getName());
      if (matcher.matches()) {
        try {
          int newVersion = Integer.parseInt(matcher.group(1));
          newestVersion = Math.max(newestVersion, newVersion);
        } catch (Exception e) {
          // not a number. Keep going.
        }
      }
    }

    // Only a file newer than the current version is reported.
    if (newestVersion > CURRENT_FILE_VERSION) {
      return fileNameFor(newestVersion);
    } else {
      return null;
    }
  }

  public String fileNameFor(int version) {
    return String.format(fileNameFormat, version);
  }

  protected Path getCurrentPath() {
    return AppPaths.resolve(fileNameFor(CURRENT_FILE_VERSION));
  }

  /**
   * Tries plaintext storage first, then the current versioned file, then legacy files; on any
   * error it returns an empty list and resets the last known list.
   */
  public synchronized List<ConnectionInfo2> getConnections() {
    try {
      warnIfUpgradeAvailable();

      // First, check if we are using the plaintext storage
      if (isPlaintextStorageAvailable()) {
        List plaintextResult = readPlaintextConnections();
        // A null plaintext result falls through to the file-based paths.
        if (plaintextResult != null) {
          return plaintextResult;
        }
      }

      // Otherwise, fall back to legacy behavior
      Path currentPath = getCurrentPath();
      if (fileExists(currentPath)) {
        // checkOnly is true here, so the current file is rewritten only when connections report
        // needsUpdate.
        return loadFromPath(currentPath, true);
      } else {
        // Try getting files from a legacy location. Note currentPath should un-touched at this
        // point
        return loadLegacyConnections(currentPath);
      }
    } catch (Exception e) {
      handleReadError(e);
      return new ArrayList();
    }
  }

  private boolean isPlaintextStorageAvailable() {
    Path plaintextPath = getStoragePath();

    return FeatureFlags.PLAINTEXT_CONNECTIONS.isEnabled() && plaintextPath != null
        && Files.exists(plaintextPath);
  }

  private List readPlaintextConnections() throws IOException {
    Path plaintextPath = getStoragePath();
    List result = readPlaintextFile(plaintextPath);
    setLastKnown(result);

    return result;
  }

  private boolean fileExists(Path currentPath) {
    return currentPath != null && Files.exists(currentPath);
  }

  private void handleReadError(Exception e) {
    Logger.error(e, "Couldn't read connection list");
    if (getShell() != null) {
      ErrorDialogs.showError(getShell(), "Error", "Couldn't read connection list", e);
    }
    setLastKnown(Collections.emptyList());
  }

  /**
   * The parameter is overwritten by each legacy path, so after the loop it holds the first
   * existing one, or the last listed if none exists.
   */
  private List loadLegacyConnections(Path connectionsFilePath) throws IOException {
    // try to find a valid file in the list
    for (Path legacyPath : (List<Path>) getLegacyPaths()) {
      try {
        connectionsFilePath = legacyPath;
        if (Files.exists(connectionsFilePath)) {
          break;
        }
      } catch (InvalidPathException e) {
        // invalid filename. try the next one.
        Logger.warn(e,
            "Invalid legacy filename '" + legacyPath + "'.");
      }
    }

    // An empty legacy list leaves the current path unchanged, which is already known not to exist.
    if (connectionsFilePath == null || !Files.exists(connectionsFilePath)) {
      setLastKnown(Collections.emptyList());
      return new ArrayList();
    }
    return loadFromPath(connectionsFilePath, false);
  }

  /**
   * When checkOnly is false, the loaded list is always saved to the current path, upgraded first
   * if the file is legacy.
   */
  public List loadFromPath(Path path, boolean checkOnly) throws IOException {
    // load the old connection
    List<ConnectionInfo2> list = loadConnections(path);

    boolean connectionsAreUpdated = false;
    if (!checkOnly) {
      if (isLegacyFormat()) {
        upgradeConnections(list);
      }
      saveConnections(list);
      connectionsAreUpdated = true;
    }

    boolean needsUpdate = list.stream().anyMatch(ConnectionInfo2::needsUpdate);
    if (!connectionsAreUpdated && needsUpdate) {
      List<ConnectionInfo2> updatedConnections = list.stream()
          .filter(ConnectionInfo2::needsUpdate).collect(Collectors.toList());

      String connectionNames =
          "[" + updatedConnections.stream().map(ConnectionInfo2::getName).collect(Collectors
              .joining( ",")) + "]";
      Logger.info(
          "Updating " + updatedConnections.size() + " connections. Connections: " + connectionNames);

      saveConnections(list);

      // Marked only after a successful save call, so a later load does not rewrite them again.
      updatedConnections.forEach(ConnectionInfo2::markUpdated);
    }

    // Runs after saving, so listeners see the final list even though saveTo already reported it.
    setLastKnown(list);

    return list;
  }

  protected abstract void upgradeConnections(List connections);

  public synchronized List readConnections(Path connectionFile) throws IOException {
    return parseFile(connectionFile).getConnections();
  }

  public synchronized List loadConnections(Path connectionFile) throws IOException {
    return migrateAndValidate(parseFile(connectionFile));
  }

  public synchronized List readPlaintextFile(Path connectionsFolder) throws IOException {
    return migrateAndValidate(parseStorageFile(connectionsFolder));
  }

  /**
   * Extract connection data from a file. The result will include connection infos and connection
   * file version.
   */
  private synchronized ConnectionSnapshot parseFile(Path connectionFile) throws IOException {

    // A missing file is read as empty bytes; readZipBytes then fails with no connections entry.
    final byte[] contents;
    if (connectionFile == null || !connectionFile.toFile().exists()) {
      contents = new byte[0];
    } else {
      contents = FileUtils.readFileToByteArray(connectionFile.toFile());
    }

    ConnectionFileStore store = new ConnectionFileStore();
    // Parsing a zip also writes a folder copy under this base dir as a side effect.
    store.setBaseDir(getStoragePath());
    final ConnectionSnapshot result;
    if (FeatureFlags.ROBO.isEnabled()) {
      result = store.readAndFilter(contents);
    } else {
      result = store.readZipBytes(contents);
    }

    return result;
  }

  private synchronized ConnectionSnapshot parseStorageFile(Path storagePath)
      throws IOException {
    ConnectionSnapshot connections;
    if (FeatureFlags.ROBO.isEnabled()) {
      connections = new ConnectionFileStore().readFolderFiltered(storagePath);
    } else {
      connections = new ConnectionFileStore().readFolder(storagePath);
    }

    return connections;
  }

  private synchronized List migrateAndValidate(ConnectionSnapshot result) {
    List connections = result.getConnections();
    if (connections.isEmpty()) {
      return connections; // break fast
    }

    // Check if we need to run a migration
    if (result.getVersion() < ConnectionXmlSerializer.CURRENT_VERSION) {
      ConnectionMigrator.migrateConnections(connections);
      ConnectionMigrator.cleanUpConnections(connections);
      saveConnections(connections);
    }

    // Runs on every load, so each returned connection has a storage id.
    assignIds(connections);

    return connections;
  }

  private void assignIds(List connections) {
    // Assign a storage id to every connection missing one.
    for (ConnectionInfo2 connection : (List<ConnectionInfo2>) connections) {
      if (connection.getStorageId() == null) {
        connection.setStorageId(ConnectionInfosDao.newStorageId());
      }
    }
  }

  /**
   * Merges some new connection into existing list and save resulting list.
   */
  public synchronized void mergeConnections(Map toMerge) {
    if (toMerge.isEmpty()) {
      return; // break fast
    }
    List<ConnectionInfo2> currentList = getConnections();

    // Replace duplicates
    currentList.replaceAll(connection -> {
      // Connections missing from the map map to themselves and are kept unchanged.
      ConnectionInfo2 mergeWith = (ConnectionInfo2) toMerge.getOrDefault(connection.getUuid(), connection);
      toMerge.remove(mergeWith.getUuid());
      return mergeWith;
    });

    // Append unique new connections
    currentList.addAll(toMerge.values());

    // Now save the connections
    saveConnections(currentList);
  }

  /**
   * Removes all specified connections from the given list and save the resulting list.
   */
  public synchronized void removeConnections(List toRemove) {
    if (toRemove.isEmpty()) {
      return; // break fast
    }
    List currentList = getConnections();
    // remove elements
    for (ConnectionInfo2 connection : (List<ConnectionInfo2>) toRemove) {
      // Remove a single connection.
      final UUID id = connection.getUuid();
      for (int i = 0; i < currentList.size(); i++) {
        if (((ConnectionInfo2) currentList.get(i)).getUuid().equals(id)) {
          currentList.remove(i);
          break;
        }
      }
    }

    // Now save the connections
    saveConnections(currentList);
  }

  public synchronized void saveConnections(List connections) {
    saveTo(connections, getCurrentPath());
  }

  /**
   * On failure the last known list becomes empty, so listeners are notified even though the file
   * may be partly written.
   */
  public synchronized void saveTo(List connectionsToSave, Path target) {
    try {
      writeBytes(target, serialize(connectionsToSave));
      setLastKnown(connectionsToSave);
    } catch (Exception e) {
      showSaveError(e);
      setLastKnown(Collections.emptyList());
    }
  }

  public synchronized void writeEncryptedTo(List connectionsToSave, Path target) {
    try {
      final ConnectionFileStore store = new ConnectionFileStore();
      store.setBaseDir(target);
      store.writeFolder(target, connectionsToSave, CryptoEngine.getInstance()
          .encrypt(STORAGE_KEY_NAME.toCharArray(), ENCRYPTION_SALT));

      setLastKnown(connectionsToSave);
    } catch (Exception e) {
      showSaveError(e);
      setLastKnown(Collections.emptyList());
    }
  }


  /**
   * Writes the plaintext folder as a side effect before returning the zip bytes for the versioned
   * file.
   */
  protected byte[] serialize(List connectionsToSave) throws Exception {
    ConnectionFileStore store = new ConnectionFileStore();
    Path storePath = AppPaths.getDataDirectory().resolve(getFileName());
    // The encrypted key name is stored as storage info; isKeyValid later decrypts it and compares
    // it with STORAGE_KEY_NAME.
    store.writeFolder(storePath, connectionsToSave,
        CryptoEngine.getInstance().encrypt(STORAGE_KEY_NAME.toCharArray(), ENCRYPTION_SALT));

    return store
        .zipConnections(connectionsToSave, CryptoEngine.getInstance()
            .encrypt(STORAGE_KEY_NAME.toCharArray(), ENCRYPTION_SALT));
  }

  /**
   * Truncates the target before writing, so a failed write can leave a damaged file.
   */
  protected void writeBytes(Path target, byte[] serialized) throws IOException {
    try (
      BufferedOutputStream stream = new BufferedOutputStream(Files.newOutputStream(target))
    ) {
      stream.write(serialized);
    } catch (IOException e) {
      Logger.error(e,
          "Error saving connections to disk. Connections file may have been corrupted: " + target);
      throw e;
    }
  }

  protected void showSaveError(Exception e) {
    ErrorDialogs.showError(getShell(), "Error", "Couldn't store connection list", e);
  }

  @Deprecated
  public void updateConnections(Consumer action) {
    ConnectionMap map = new ConnectionMap(this);
    getConnections()
        .forEach(connection -> map.put(connection.getUuid(), connection));
    action.accept(map);
    saveConnections(new ArrayList(map.values()));
  }

  /**
   * Returns whether or not the given crypto engine holds the connection file encryption key.
   */
  public boolean isKeyValid(CryptoEngine cryptoEngine) {
    byte[] storageInfo = readStorageInfo();
    // null indicates that no storage info could be read.
    if (storageInfo == null) {
      return cryptoEngine.getKeyStoreType() == KeyStoreType.DefaultKeyStore;
    }

    // temporarily set the engine flag for decrypting, then restore it
    boolean initialKeyStoreOverride = cryptoEngine.isKeyStoreOverride();
    cryptoEngine.setKeyStoreOverride(true);
    final char[] storageKey = cryptoEngine.decrypt(storageInfo, ENCRYPTION_SALT);
    cryptoEngine.setKeyStoreOverride(initialKeyStoreOverride);
    // no decrypted key means the key is not valid.
    if (storageKey == null || storageKey.length == 0) {
      return false;
    } else {
      return new String(storageKey).equals(STORAGE_KEY_NAME);
    }
  }

  /**
   * Uses the plaintext folder's storage info if that folder exists; otherwise reads the entry from
   * the zip file.
   */
  private byte[] readStorageInfo() {
    Path currentPath = getCurrentPath();
    // try the legacy files if the current path is invalid
    if (currentPath == null || !Files.exists(currentPath)) {
      for (Path legacyPath : (List<Path>) getLegacyPaths()) {
        try {
          currentPath = legacyPath;
          if (Files.exists(currentPath)) {
            break;
          }
        } catch (InvalidPathException e) {
          // invalid filename. try the next one.
          Logger.warn(e, "Invalid legacy filename '" + legacyPath + "'.");
        }
      }
    }

    if (currentPath != null && Files.exists(currentPath)) {
      // Read the file
      ConnectionFileStore store = null;
      try {
        store = new ConnectionFileStore();
        Path plaintextPath = getStoragePath();
        if (plaintextPath != null && plaintextPath.toFile().exists()) {
          // Use the plaintext storage
          store.setBaseDir(plaintextPath);
          return store.readStorageInfoBytes();
        } else {
          byte[] contents = FileUtils.readFileToByteArray(currentPath.toFile());
          return store.extractStorageInfo(contents);
        }
      } catch (IOException e) {
        Logger.error(e);
        return null;
      }
    } else {
      // No connections found.
      return null;
    }
  }

  /**
   * The override is on only while reading, so passwords are saved with the normal key store
   * setting.
   */
  public void clearPasswords() {
    CryptoEngine.getInstance().setKeyStoreOverride(true);
    List connectionInfos = getConnections();
    CryptoEngine.getInstance().setKeyStoreOverride(false);

    for (ConnectionInfo2 connectionInfo : (List<ConnectionInfo2>) connectionInfos) {
      connectionInfo.clearPasswords();
    }
    saveConnections(connectionInfos);
  }

  public void deleteLegacyFiles() {
    for (Path legacyPath : (List<Path>) getLegacyPaths()) {
      if (Files.exists(legacyPath)) {
        try {
          Files.delete(legacyPath);
        } catch (Exception e) {
          Logger.error("Could delete legacy connections file.", e);
        }
      }
    }
  }

  public boolean hasLegacyFiles() {
    for (Path legacyPath : (List<Path>) getLegacyPaths()) {
      if (Files.exists(legacyPath)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Reads with the old engine and saves with the new one, then puts back the engine that was
   * active before.
   */
  public void convertPasswords(CryptoEngine oldEngine, CryptoEngine newEngine) {
    CryptoEngine oldCryptoEngine = CryptoEngine.getInstance();

    CryptoEngine.setInstance(oldEngine);

    List connectionInfos = getConnections();
    for (ConnectionInfo2 connectionInfo : (List<ConnectionInfo2>) connectionInfos) {
      connectionInfo.convertPasswords(oldEngine, newEngine);
    }

    CryptoEngine.setInstance(newEngine);
    saveConnections(connectionInfos);
    CryptoEngine.setInstance(oldCryptoEngine);
  }

  /**
   * Notifies only when the size, elements or deep contents differ; an equal list in a new order
   * still notifies, because the check goes by position.
   */
  protected void setLastKnown(Collection connectionInfos) {
      /*
       * This method should replace lastKnownConnections and fire listeners if different than
       * previous. To know if value is different, it should do a deep comparison
       */
    if (org.apache.commons.collections.CollectionUtils.isEqualCollection(lastKnownConnections,
        connectionInfos)) {
      boolean unchanged = true;
      int index = 0;
      for (ConnectionInfo2 connectionInfo : (Collection<ConnectionInfo2>) connectionInfos) {
        if (!((ConnectionInfo2) lastKnownConnections.get(index++)).deepEquals(connectionInfo)) {
          unchanged = false;
          break;
        }
      }

      if (unchanged) {
        // nothing changed, no listeners to notify
        return;
      }
    }

    lastKnownConnections = new ArrayList(connectionInfos);
    notifyListeners();
  }

  public void addListener(ConnectionInfosListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ConnectionInfosListener listener) {
    listeners.remove(listener);
  }

  private void notifyListeners() {
    // Copying first lets listeners add or remove listeners while being notified.
    List listenerCopy = new ArrayList(listeners);
    for (Iterator iter = listenerCopy.iterator(); iter.hasNext(); ) {
      ConnectionInfosListener listener = (ConnectionInfosListener) iter.next();
      listener.lastKnownConnectionInfosChanged();
    }
  }
}
