package app.utils.connman;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import t3.model.Copyable;
import t3.model.ObjectType;
import t3.resources.ConnectionItem;
import t3.resources.ResourceEntry;
import t3.resources.ResourceMeta;
import t3.utils.FeatureFlags;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.crypto.password.PasswordConverter;

/**
 * A saved connection: its id and place in the connection tree, name, user, servers, SSH tunnel,
 * proxy and the secrets kept under its store key. ConnectionContext adds the MongoDB settings.
 */
public abstract class ConnectionInfo2 implements Copyable, ConnectionItem {

    /**
     * A new object gets a random id; equals and hashCode depend on it alone.
     */
    private UUID id = UUID.randomUUID();
    private String name = "";
    private String storageId;
    private UUID parentUuid;
    private boolean folder;
    /**
     * Transient fields are not written out, so they are reset when a connection is read back.
     */
    private transient Instant lastModified;
    private Instant lastAccessed;
    private transient boolean updateNeeded;
    private transient boolean synced;

    /**
     * True while the secrets live in this object; otherwise the credential store's values win.
     */
    protected boolean inMemory = true;

    private String userName = "";
    private PasswordCredential password = new PasswordCredential();
    private boolean persistPassword = true;
    private String[] databases = new String[0];
    private boolean showAllDatabases;
    private boolean showAuthDatabase = true;
    private List<HostEndpoint> servers = new ArrayList<>();

    private boolean useSsh;
    private String sshAddress = "";
    /**
     * Defaults to the standard SSH port.
     */
    private int sshPort = 22;
    private String sshUserName = "";
    private String sshAuthMode = "Password";
    private PasswordCredential sshPassword = new PasswordCredential();
    private String sshPrivateKeyPath = "";
    private boolean useSshPrivateKeyPassword;

    private String proxyType = "None";
    private String proxyProtocol = "";
    private String proxyHost = "";
    private int proxyPort;

    private boolean readOnly;
    private boolean excluded;
    private String sourcePath;

    public abstract String describe();

    /**
     * The kind of object, null for items of no kind of their own (such as SQL connections).
     */
    public ObjectType getObjectType() {
        return null;
    }

    /**
     * Where the connection's servers are listed, for connections whose servers come from a file.
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Opens the connection; folders and connections without a driver cannot be opened.
     */
    public ConnectionInfo connect() throws ConnectionException {
        // Throws for every object unless a subclass overrides this; the cause is null.
        throw new ConnectionException("\"" + getName() + "\" cannot be opened", null);
    }

    @Override
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * The connection as an entry of the connection tree.
     */
    @Override
    public ResourceEntry toNode() {
        // A null parent is passed on as null.
        return new ResourceEntry(id, name, new ResourceMeta(id.toString(),
                parentUuid == null ? null : parentUuid.toString(), folder), this);
    }

    public UUID getUuid() {
        return id;
    }

    public String getIdString() {
        return id.toString();
    }

    /**
     * Gives this object a new identity: a new id, no storage id, modified now.
     */
    public void setNewId(UUID newId) {
        // The store key is derived from the id, so secrets under the old key stop being found.
        // Call rekey with the new key before this to carry them over.
        this.id = newId;
        this.storageId = null;
        this.lastModified = Instant.now();
    }

    /**
     * Key of this connection's entries in CredentialStore and ConnectionSettingsStore.
     */
    public String getStoreKey() {
        // Changes whenever setId or setNewId changes the id.
        return id.toString();
    }

    public String getStorageId() {
        return storageId;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public UUID getParentUuid() {
        return parentUuid;
    }

    public void setParentUuid(UUID parentUuid) {
        this.parentUuid = parentUuid;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastModified(Instant lastModified) {
        this.lastModified = lastModified;
    }

    public Instant getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(Instant lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public boolean needsUpdate() {
        return updateNeeded;
    }

    public void markUpdated() {
        updateNeeded = false;
    }

    public void markSynced() {
        synced = true;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public String getUserName() {
        return userName;
    }

    public void setUsername(String userName) {
        // Null is stored as an empty name.
        this.userName = userName == null ? "" : userName;
    }

    public boolean isPersistPassword() {
        return persistPassword;
    }

    public void setPasswordSaved(boolean saved) {
        this.persistPassword = saved;
    }

    /**
     * The user's password: the stored one outside memory mode, when the store has one.
     */
    public PasswordCredential getPassword() {
        // In memory mode the field always wins; otherwise a set stored password wins, and an unset
        // or missing one falls back to the field.
        if (!inMemory) {
            PasswordCredential stored = CredentialStore.INSTANCE.getPassword(getStoreKey());
            if (stored != null && stored.isSet()) {
                return stored;
            }
        }
        return password;
    }

    public boolean hasPassword() {
        // Follows the same lookup as getPassword, so the stored password counts outside memory
        // mode.
        return getPassword().isSet();
    }

    public void setPassword(PasswordCredential password) {
        // Null becomes an empty credential, so the field is never null.
        this.password = password == null ? new PasswordCredential() : password;
    }

    public String[] getDatabases() {
        return databases;
    }

    public void setDatabases(String[] databases) {
        this.databases = databases == null ? new String[0] : databases;
    }

    public boolean isShowAllDatabases() {
        return showAllDatabases;
    }

    public void setShowAllDatabases(boolean showAllDatabases) {
        this.showAllDatabases = showAllDatabases;
    }

    public boolean isShowAuthDatabase() {
        return showAuthDatabase;
    }

    public void setShowAuthDatabase(boolean showAuthDatabase) {
        this.showAuthDatabase = showAuthDatabase;
    }

    /**
     * Copies the secrets stored under this object's key to newKey.
     */
    public void rekey(String newKey) {
        String oldKey = getStoreKey();
        // The entries under the old key are copied, not moved.
        CredentialStore.INSTANCE.setPassword(newKey, CredentialStore.INSTANCE.getPassword(oldKey));
        CredentialStore.INSTANCE.setSshPassword(newKey, CredentialStore.INSTANCE.getSshPassword(oldKey));
    }

    /**
     * Stores the current secrets under this object's key.
     */
    protected void saveSecrets() {
        // The password goes through getPassword, so outside memory mode a stored value is written
        // back. The SSH password is always taken from the field.
        CredentialStore.INSTANCE.setPassword(getStoreKey(), getPassword());
        CredentialStore.INSTANCE.setSshPassword(getStoreKey(), sshPassword);
    }

    /**
     * Removes the secrets, e.g. before the connection is shared.
     */
    public void stripSecrets() {
        password = new PasswordCredential();
        sshPassword = new PasswordCredential();
    }

    /**
     * Takes over the settings of a shared connection. This object's current secrets are kept under
     * its store key; the incoming ones are taken only when sharing passwords is switched on.
     */
    protected void applyFrom(ConnectionInfo2 ci) {
        // The secrets must be saved before copyFromOther replaces the password fields, or this
        // connection's own secrets would be lost.
        saveSecrets();
        copyFromOther(ci, true);
        boolean sharePasswords = FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled();
        // copyFromOther has already copied the incoming password; it is kept only with the flag on
        // and cleared otherwise. The SSH password is handled the same way.
        password = sharePasswords ? ci.password : new PasswordCredential();
        sshPassword = sharePasswords ? ci.sshPassword : new PasswordCredential();
    }

    /**
     * Re-encrypts the secrets from the old engine's key to the current one's.
     */
    public void convertPasswords(CryptoEngine oldCrypter, CryptoEngine currentCrypter) {
        password = PasswordConverter.convert(password, oldCrypter, currentCrypter);
        sshPassword = PasswordConverter.convert(sshPassword, oldCrypter, currentCrypter);
    }

    public void clearPasswords() {
        password = new PasswordCredential();
        sshPassword = new PasswordCredential();
    }

    public List<HostEndpoint> getServers() {
        // Returns the live list; changes made to it change this connection.
        return servers;
    }

    public void setServers(HostEndpoint... servers) {
        // Copies the array into a new list, so later writes to the array do not show here.
        this.servers = new ArrayList<>(Arrays.asList(servers));
    }

    public List getHosts() {
        return servers.stream().map(HostEndpoint::getAddressString).collect(Collectors.toList());
    }

    public List getServerHosts() {
        return servers.stream().map(HostEndpoint::getHost).collect(Collectors.toList());
    }

    public String getHostDisplay() {
        // Two or more hosts are shown as a count, as in describeHosts(false).
        return servers.isEmpty() ? "none" : describeHosts(false);
    }

    /**
     * The hosts joined by commas; unless full, more than one host is shown as a count.
     */
    public String describeHosts(boolean full) {
        // With two hosts this gives "2 servers", or with full both addresses joined by a comma. A
        // single host is always shown by its address.
        List hosts = getHosts();
        if (hosts.isEmpty()) {
            return "none";
        }
        if (full || hosts.size() == 1) {
            return String.join(",", (List<String>) hosts);
        }
        return hosts.size() + " servers";
    }

    /**
     * A connection without any host cannot be used.
     */
    public boolean isUnset() {
        // True exactly when there are no servers.
        return getHosts().isEmpty();
    }

    /**
     * The values a search for this connection matches; subclasses add their own.
     */
    public Collection getIdentifiers() {
        // Holds the name, the user name and each server's address string.
        Collection keys = new ArrayList<>();
        keys.add(getName());
        keys.add(getUserName());
        keys.addAll(getHosts());
        return keys;
    }

    public boolean hasAuthentication() {
        return false;
    }

    public boolean usesSrv() {
        return false;
    }

    public boolean isUseSsh() {
        return useSsh;
    }

    public void setUseSsh(boolean useSsh) {
        this.useSsh = useSsh;
    }

    public String getSshAddress() {
        return sshAddress;
    }

    public void setSshAddress(String sshAddress) {
        this.sshAddress = sshAddress;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public String getSshUserName() {
        return sshUserName;
    }

    public void setSshUserName(String sshUserName) {
        this.sshUserName = sshUserName;
    }

    public String getSshAuthMode() {
        return sshAuthMode;
    }

    public String getSshPrivateKeyPath() {
        return sshPrivateKeyPath;
    }

    public boolean isUseSshPrivateKeyPassword() {
        return useSshPrivateKeyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public String getProxyProtocol() {
        return proxyProtocol;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Copies the common settings; the id, tree place and store key stay this object's own.
     */
    public ConnectionInfo2 copyFromOther(ConnectionInfo2 ci, boolean copyServerSettings) {
        // Shallow copy: the password, SSH password and databases array are shared with ci. Only
        // servers is copied into a new list. The id, storage id, parent, folder and transient
        // state are left untouched.
        this.name = ci.name;
        this.userName = ci.userName;
        this.password = ci.password;
        this.persistPassword = ci.persistPassword;
        this.databases = ci.databases;
        this.showAllDatabases = ci.showAllDatabases;
        this.showAuthDatabase = ci.showAuthDatabase;
        if (copyServerSettings) {
            // Without copyServerSettings this connection keeps its own servers.
            this.servers = new ArrayList<>(ci.servers);
        }
        this.useSsh = ci.useSsh;
        this.sshAddress = ci.sshAddress;
        this.sshPort = ci.sshPort;
        this.sshUserName = ci.sshUserName;
        this.sshAuthMode = ci.sshAuthMode;
        this.sshPassword = ci.sshPassword;
        this.sshPrivateKeyPath = ci.sshPrivateKeyPath;
        this.useSshPrivateKeyPassword = ci.useSshPrivateKeyPassword;
        this.proxyType = ci.proxyType;
        this.proxyProtocol = ci.proxyProtocol;
        this.proxyHost = ci.proxyHost;
        this.proxyPort = ci.proxyPort;
        this.readOnly = ci.readOnly;
        this.excluded = ci.excluded;
        this.lastAccessed = ci.lastAccessed;
        return this;
    }

    /**
     * Whether the two hold the same connection settings (ids and tree places are not compared).
     */
    public boolean equalsConnection(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionInfo2)) return false;
        ConnectionInfo2 that = (ConnectionInfo2) o;
        // The id, storage id, tree place, source path, access time and transient state are left
        // out of the comparison.
        return persistPassword == that.persistPassword &&
                useSsh == that.useSsh &&
                sshPort == that.sshPort &&
                useSshPrivateKeyPassword == that.useSshPrivateKeyPassword &&
                proxyPort == that.proxyPort &&
                readOnly == that.readOnly &&
                showAllDatabases == that.showAllDatabases &&
                showAuthDatabase == that.showAuthDatabase &&
                Arrays.equals(databases, that.databases) &&
                samePassword(password, that.password) &&
                excluded == that.excluded &&
                Objects.equals(name, that.name) &&
                Objects.equals(userName, that.userName) &&
                Objects.equals(servers, that.servers) &&
                Objects.equals(sshAddress, that.sshAddress) &&
                Objects.equals(sshUserName, that.sshUserName) &&
                Objects.equals(sshAuthMode, that.sshAuthMode) &&
                Objects.equals(sshPrivateKeyPath, that.sshPrivateKeyPath) &&
                Objects.equals(proxyType, that.proxyType) &&
                Objects.equals(proxyProtocol, that.proxyProtocol) &&
                Objects.equals(proxyHost, that.proxyHost);
    }

    private static boolean samePassword(PasswordCredential a, PasswordCredential b) {
        // Compares the encrypted bytes and the IV. The same password encrypted with another IV
        // therefore counts as different.
        return Arrays.equals(a.getEncryptedPassword(), b.getEncryptedPassword()) && Arrays.equals(a.getIv(), b.getIv());
    }

    /**
     * Same id, same place in the tree and same settings.
     */
    public boolean deepEquals(ConnectionInfo2 other) {
        // A null other is never equal; otherwise the id, folder flag and parent must match as well
        // as the settings.
        return other != null && Objects.equals(id, other.id) && folder == other.folder
                && Objects.equals(parentUuid, other.parentUuid) && equalsConnection(other);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so two objects with the same id are equal even when their
        // settings differ.
        return o instanceof ConnectionInfo2 && Objects.equals(id, ((ConnectionInfo2) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
