/*
 * Holds the settings of one MongoDB connection on top of ConnectionInfo2: server layout,
 * authentication, TLS certificates, timeouts, pool sizes, and tool and shell choices. It turns
 * them into driver inputs, display text and readable error messages. Certificate paths, the client
 * certificate password and the session token live in fields, but when the object is not in memory
 * their getters prefer values kept in CredentialStore under getStoreKey(). rekey, saveSecrets,
 * applyFrom and copyConnectionInfo move those stored values between keys. Several getters return
 * application-wide preferences instead of the field when useGlobalSettings or useDefaultTools is
 * set. A field left out of copyFrom is not carried into copies, and one left out of
 * equalsConnection does not affect comparisons.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoCommandException;
import t3.utils.connman.driver.ClusterTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.WriteConcern;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ietf.jgss.GSSException;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.connection.paths.PathResolver;
import t3.model.Copyable;
import t3.model.ObjectType;
import t3.tooling.ToolProvider;
import t3.utils.FeatureFlags;
import t3.utils.ThrowableUtils;
import t3.utils.XStreamFactory;
import t3.utils.certs.CertPreference;
import t3.utils.certs.SubjectFormatter;
import t3.utils.connman.describe.DescriberRegistry;
import t3.utils.connman.driver.ConnectionProtocol;
import t3.utils.connman.model.HostEndpoint;
import t3.utils.ai.CryptoEngine;
import t3.utils.crypto.password.PasswordConverter;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.settings.AppPreferences;
import t3.utils.settings.groups.IntelliShellSettings;
import t3.utils.shell.ShellHandle;
import t3.utils.shell.ShellVersionChoice;
import t3.utils.shortcuts.QuickConnectShortcut;
import t3.utils.tools.ToolHandle;
import t3.utils.tools.ToolsVersionChoice;

public final class ConnectionContext extends ConnectionInfo2 {
    // database to authenticate against (SHA1/SHA256)
    String userDb = "admin";
    /**
     * Only read and copied here; describeError and the driver side decide what TLS means.
     */
    boolean useSSL = false;
    /**
     * Both pool sizes start at defaultPoolSize(), which returns 0.
     */
    int maxPoolSize = defaultPoolSize();
    /**
     * Chooses the resolveAddresses branch: STANDARD builds addresses from the server fields, SRV
     * resolves DNS, and any other value throws.
     */
    ConnectionStringFormat connectionStringFormat = ConnectionStringFormat.DEFAULT;
    /**
     * Selects which server field getHosts, getHostDisplay, resolveAddresses and
     * getEffectiveClusterConnectionMode read.
     */
    ServerType connectionType = ServerType.DEFAULT;

    // @Nullable
    HostEndpoint standaloneServer;
    /**
     * Kept as an unmodifiable list with null entries removed once setShardedClusterServerList has
     * run; it starts as an empty list, not null.
     */
    private java.util.List<HostEndpoint> shardedClusterServers = Collections.emptyList();
    /**
     * Replica-set read preference, used alongside getServers() from the superclass; sharded and
     * SRV connections have their own preference fields below.
     */
    ReadPreferenceMode replicaSetReadPreference = ReadPreferenceMode.DEFAULT;
    /**
     * Stored in insertion order with possible duplicates; getReplicaSetMembers returns a sorted,
     * de-duplicated copy instead of this array.
     */
    String[] replicaSetMembers = new String[0];
    /**
     * Drives getAuthSource, usesExternalAuth, hasAuthentication, toString and the X.509 branch of
     * describeError.
     */
    AuthMechanismType authMechanism = AuthMechanismType.DEFAULT;

    /**
     * Starts as "mongodb"; isKerberosCustomized treats any other value, or an empty one, as
     * customized.
     */
    String kerberosServiceName = defaultServiceName();
    /**
     * An empty realm counts as not customized in isKerberosCustomized.
     */
    String kerberosRealm = "";
    String kerberosKdc = "";

    /**
     * In-memory path only; getRootCaCertPath returns the credential store's value instead when not
     * in memory and the store has one.
     */
    String rootCaCertPath = "";
    /**
     * In-memory path, overridden by the credential store in getClientCertPath the same way as the
     * root CA path.
     */
    String clientCertPath = "";
    /**
     * In-memory client certificate password; getSslClientCertPassword falls back to it only when
     * the store's credential is missing or not set.
     */
    PasswordCredential sslClientCertPassword = new PasswordCredential();
    boolean useClientCertPassword = true;
    boolean allowInvalidHostnames = false;

    /**
     * Absolute path of the file written by getCertificateFile, reused while that file exists; it
     * is not copied by copyFrom.
     */
    private String tempCertificatePath = null;
    /**
     * Raw certificate content that getCertificateFile writes to disk; null or empty makes that
     * method throw.
     */
    private byte[] certificateBytes = null;
    /**
     * Never null after setCertPreference, which maps null to DEFAULT.
     */
    CertPreference certPreference = CertPreference.DEFAULT;

    int connectTimeout = 5000;
    int maxIdleTime = defaultMaxIdleTime();
    /**
     * Starts at 10000 rather than at defaultSocketTimeout().
     */
    int socketTimeout = 10000;

    /**
     * Free-form option string copied and compared as is; null when none was set.
     */
    String connectionOptions = null;

    boolean kerberosHostnameCanonicalization = false;

    // fields for dns seedlist connections
    String srvHost = "";
    /**
     * Set from the discovered server in discoverReplicaSet and cleared to "" by forSingleServer.
     */
    String replicaSetName = "";
    /**
     * Null means derived: getEffectiveClusterConnectionMode picks SINGLE or MULTIPLE from
     * connectionType. copyFrom does not copy it, while forSingleServer and resolveAddresses set
     * it.
     */
    private ClusterConnectionMode clusterConnectionMode = null;
    boolean retryWrites = true;

    /**
     * Read through isLoadBalanced and written to XML by writeLoadBalanced.
     */
    boolean loadBalanced = false;
    /**
     * When true, getMongoToolsCatalog and findToolForName ignore the per-connection tool fields
     * and use the application defaults.
     */
    boolean useDefaultTools = true;
    /**
     * Taken from AppPreferences when the object is constructed, not when it is read.
     * mongoToolsCatalog is set the same way.
     */
    ToolsVersionChoice toolsChoice = AppPreferences.getInstance().getDefaultToolsChoice();

    // @Nullable
    ShellHandle shellHandle = null;
    /**
     * Carried through copyFrom and equalsConnection but not read elsewhere in this class.
     */
    ToolHandle spareToolHandle = null;
    ToolHandle spareToolHandle2 = null;

    /**
     * Only returned by isUseGlobalSshSettings when useGlobalSettings is false.
     */
    boolean useGlobalSshSettings = false;
    /**
     * Per-connection value returned by getGlobalSshSetting only when useGlobalSettings is false.
     */
    String globalSettingValue = "";
    /**
     * Nullable on purpose: null makes getAutoRunDefaultIntelliShellQuery fall back to
     * IntelliShellSettings even when useGlobalSettings is false.
     */
    Boolean globalBooleanSetting;
    /**
     * Per-connection query-assist flag, returned by isEnableQueryAssistByDefault only when
     * useGlobalSettings is false.
     */
    boolean globalFlagEnabled = true;

    ReadPreferenceMode shardedClusterReadPreference = ReadPreferenceMode.DEFAULT;
    String srvReplicaSetName = "";
    ReadPreferenceMode srvReadPreference = ReadPreferenceMode.DEFAULT;

    /**
     * Copied and compared only; nothing in this class acts on it.
     */
    boolean saveHistory = true;
    boolean saveCredentials = true;

    // @Nullable
    ConnectionProtocol sslTlsVersion;

    /**
     * Switches getShellVersionChoice, getDumpToolProvider, the SSH getters and the IntelliShell
     * getters between application-wide values and this object's fields.
     */
    boolean useGlobalSettings = true;

    // @Nullable
    ShellVersionChoice shellChoice = null;
    // @Nullable
    ShellHandle dumpToolProvider = null;
    /**
     * Returned by getMongoToolsCatalog only when useDefaultTools is false.
     */
    ToolsVersionChoice mongoToolsCatalog = AppPreferences.getInstance().getDefaultToolsChoice();
    // @Nullable
    ToolHandle mongodumpTool = null;
    // @Nullable
    ToolHandle mongorestoreTool = null;

    /**
     * Raw list expected to hold com.mongodb.TagSet elements; getTagSetsString casts each element
     * to TagSet.
     */
    java.util.List tagSets = Collections.emptyList();

    /**
     * When true, getEffectiveMaxPoolSize uses the application preference; when false, it uses
     * shardedServerCount.
     */
    boolean useFirstConnection = true;
    /**
     * Starts at -1, which getEffectiveMaxPoolSize returns as is while useFirstConnection is false.
     */
    int shardedServerCount = -1;

    /**
     * Written to XML as two nodes, primary and extension, by writeHistorySettings.
     */
    HistorySetting historySetting = new HistorySetting(HistoryMode.GLOBAL_DEFAULT);
    ShellVersionChoice shellVersionChoice = AppPreferences.getInstance().getDefaultShellChoice();

    /**
     * In-memory token; getSessionToken prefers the credential store copy when not in memory.
     */
    private String sessionToken = null;

    String srvServiceName = "";

    /**
     * Not read by any method in this class.
     */
    boolean useSrvFlag = false;
    int minPoolSize = defaultPoolSize();

    /**
     * The mongoDB write concern for this connection
     */
    WriteConcern writeConcern = WriteConcern.ACKNOWLEDGED;

    /**
     * The application name of this connection.
     */
    String appName = "";
    /**
     * Copied by copyAppNameAndOidcSettings and written to XML by writeIdTokenFlag.
     */
    boolean useIdTokenForOidc = false;
    boolean targetEndpointTrusted = false;
    /**
     * Final holder: copies transfer only its enabled flag, so two connections never share one
     * holder.
     */
    private final FlagHolder internetRestrictions = new FlagHolder();

    /**
     * Puts localhost on the default port into the standalone, replica-set and sharded server
     * fields, so getHosts and getHostDisplay have an address for each connection type.
     */
    public ConnectionContext() {
        setStandaloneServer(new HostEndpoint("localhost", HostEndpoint.DEFAULT_PORT));
        setServers(new HostEndpoint("localhost", HostEndpoint.DEFAULT_PORT));
        setShardedClusterServers(new HostEndpoint("localhost", HostEndpoint.DEFAULT_PORT));
    }

    /**
     * Field initializers run first, including the AppPreferences reads; copyFrom then overwrites
     * them with the source's values, server settings included.
     */
    public ConnectionContext(ConnectionContext ci) {
        copyFrom(ci, true);
    }

    /**
     * True only for SRV; every other format, DEFAULT included, yields false.
     */
    public static boolean isSrvFormat(ConnectionStringFormat format) {
        return format == ConnectionStringFormat.SRV;
    }

    public static int defaultPoolSize() {
        return 0;
    }

    public static int defaultSocketTimeout() {
        return 30_000;
    }

    public static int defaultMaxIdleTime() {
        return 600_000;
    }

    public static int defaultRetryCount() {
        return 0;
    }


    /**
     * Parses the mechanism name with AuthMechanismType.fromAuthString, then applies the same
     * four-way test as isExternalAuthMechanism.
     */
    public static boolean isExternalAuthString(String authMech) {
        return isExternalAuthMechanism(AuthMechanismType.fromAuthString(authMech));
    }

    /**
     * KERBEROS, LDAP, MONGODB_AWS and OIDC count as external. X509 does not, although
     * getAuthSource still maps X509 to "$external".
     */
    public static boolean isExternalAuthMechanism(AuthMechanismType type) {
        boolean ret;

        switch (type) {
            case KERBEROS:
            case LDAP:
            case MONGODB_AWS:
            case OIDC:
                ret = true;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public static String defaultServiceName() {
        return "mongodb";
    }

    /**
     * Deserializes through XStreamFactory and accepts only a ConnectionContext; any other root
     * object raises XStreamException naming its class.
     */
    public static ConnectionContext fromXml(String xmlDoc) throws XStreamException {
        Object o = XStreamFactory.fromXML(xmlDoc);
        if (o instanceof ConnectionContext) {
            return (ConnectionContext) o;
        } else {
            throw new XStreamException("Unexpected data type " + o.getClass());
        }
    }

    /**
     * Inverse of splitHosts for display and storage, for example {"a:1","b:2"} gives "a:1,b:2"; an
     * empty array gives "".
     */
    public static String joinHosts(String[] hosts) {
        return String.join(",", hosts);
    }

    /**
     * Expects a non-null string. It trims entries, drops empty ones and removes duplicates through
     * a Set, so "a, b,,a" yields two entries, a and b, in unspecified order; a blank string yields
     * an empty array.
     */
    public static String[] splitHosts(String hosts) {
        if(hosts.trim().isEmpty()) {
            return new String[0];
        }
        Set set = Arrays.stream(hosts.split(",")).map(String::trim).filter(h -> !h.isEmpty()).collect(Collectors.toSet());
        String[] array = new String[set.size()];
        return (String[]) set.toArray(array);
    }

    /**
     * Builds a user-facing message. Each pattern check runs only while descMessage is still null,
     * so the first match wins. A cluster timeout then appends per-server state, and the raw
     * message, stack trace and details are added around the result.
     */
    public static String describeError(Throwable t, ConnectionContext mci) {
        // Taken through ThrowableUtils.extractMessage rather than t.getMessage(), so the patterns
        // below search that combined text; t.getMessage() is used again only for the Details
        // section.
        String message = ThrowableUtils.extractMessage(t, Throwable::getMessage);

        // For debugging
        String trace = ThrowableUtils.stackTraceOf(t);

        // If we have a specific error message already, it goes at the top
        String descMessage = null;

        // Check for specific strings in message that mean something is wrong.
        // Then figure out a rule to make user-friendly message:

        // "errmsg" : "unauthorized read (0x20) for access to admin.system.namespaces"
        if(descMessage == null && message.contains("\"errmsg\" : \"unauthorized")) {
            // A message containing "errmsg" : "unauthorized becomes this fixed text, and every
            // later check is skipped.
            descMessage = "Unauthorized access";
        }

        // Map different auth failures to standard mongoshell message:
        if(descMessage == null &&
                (message.contains("\"errmsg\" : \"auth fail") ||
                        message.contains("\"errmsg\" : \"Authentication failed"))) {
            // X.509 failures add likely causes because the user name is then the certificate
            // subject; other mechanisms get only the user name.
            if(mci.getAuthMechanism().equals(AuthMechanismType.X509)) {
                descMessage = String.format(
                    "Authentication failed.  User: \"%s\"\n\nLikely causes:\n\n1. The user name is incorrect (see the one used above).\n2. The client certificate is wrong.", mci.getUserName());
            } else {
                descMessage = String.format("Authentication failed.  User: \"%s\"", mci.getUserName());
            }
        }

        // JAVA equivalent of mongoshell invalid ssl cert message
        // javax.net.ssl.SSLException: No trusted certificate found
        // Simplify to:
        // SSL Error: Server's identity could not be verified. Its certificate was not signed by a trusted Root CA.

        if(descMessage == null && message.contains("No trusted certificate found")) {
            // Matches the Java TLS message for an untrusted server certificate and replaces it
            // with the mongo shell wording.
            descMessage = "SSL Error: Server's identity could not be verified. Its certificate was not signed by a trusted Root CA.";
        }

        // Server reply for an unknown user; the text names the configured user, not the one from
        // the server.
        if(descMessage == null && message.contains("\"errmsg\" : \"Could not find user ")) {
            descMessage = String.format("Unknown user: \"%s\"", mci.getUserName());
        }

        // Certificate name does not match the hostname, use error:
        // SSL Error: The name on the security certificate is invalid or does not match the given hostname. Likely causes are:
        if(descMessage == null && !mci.isInvalidHostnamesAllowed() &&
                (
                        message.contains("CertificateException: No name matching") ||
                                message.contains("CertificateException: No subject alternative names present")
                )
        ) {
           // Skipped when isInvalidHostnamesAllowed() is true, which also covers SSH connections,
           // since a mismatch is then expected and not the cause.
           descMessage = "SSL Error: The name on the security certificate is invalid or does not match the given hostname. Likely causes are:\n  " +
                    "1. You are using the wrong hostname (e.g. make sure you are not connecting via IP).\n  " +
                    "2. An SSL certificate is not configured correctly.\n  " +
                    "3. You are the target of a MITM (Man-In-The-Middle) attack.\n" +
                    "In order to have this error ignored, please enable \"Allow invalid hostnames\" in the SSL tab.";
        }

        // The driver rejects the server's wire version
        if(descMessage == null && (message.contains("reports wire version")
                && message.contains("but this version of the driver requires at least"))) {
            // Both fragments must be present, so a message with only one of them falls through to
            // the later checks.
            descMessage = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. Only versions 4.0 and up are supported.";
        }

        // The server does not know the saslStart command
        if(descMessage == null) {
            // A server that rejects saslStart gets the same unsupported-version text as the
            // wire-version check above.
            MongoCommandException mce = ThrowableUtils.findCause(t, MongoCommandException.class);
            if (mce != null && mce.getErrorMessage().contains("no such cmd: saslStart")) {
                descMessage = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. Only versions 4.0 and up are supported.";
            }
        }

        // Explain Kerberos auth errors
        if(descMessage == null) {
            // Any GSSException in the cause chain explains a Kerberos failure. Major code 13 gets
            // the "Authentication failed" prefix; every other code is reported as a GSSAPI error.
            GSSException cause = ThrowableUtils.findCause(t, GSSException.class);
            if (cause != null) {
                if (cause.getMajor() == 13) {
                    descMessage = "Authentication failed: " + cause.getMessage();
                } else {
                    descMessage = String.format("GSSAPI error: %s", cause.getMessage());
                }
            }
        }

        // Runs whether or not an earlier rule matched. A cluster timeout that carries a
        // ClusterDescription prepends the current message, or "Connection failed.", to a block per
        // server.
        ClusterTimeoutException mte = ThrowableUtils.findCause(t, ClusterTimeoutException.class);
        if(mte != null) {
            ClusterDescription cd = mte.getClusterDescription();
            if(cd != null) {
                // Example: two servers, the first with an exception. The result is "Connection
                // failed." followed by a SERVER line with the address, type and stack trace for
                // the first server, then a SERVER line with the address, type and state for the
                // second.
                StringBuilder msgBuilder = new StringBuilder(Strings.isNullOrEmpty(descMessage) ? "Connection failed." : descMessage);

                msgBuilder.append("\n\n");
                // Each server line ends with a blank line; trailing whitespace is removed by the
                // final trim.
                cd.getServerDescriptions().forEach(s -> {
                    msgBuilder.append(String.format("SERVER [%s] (Type: %s) ", s.getAddress(), s.getType()));
                    if(s.getException() != null) {
                        msgBuilder.append(ThrowableUtils.stackTraceOf(s.getException()));
                    } else {
                        msgBuilder.append(s.getState());
                    }
                    msgBuilder.append("\n\n");
                });
                descMessage = msgBuilder.toString();
            }
        }

        // Final layout: the friendly or raw message, a newline, a Stacktrace section when t has a
        // cause, and a Details section with t.getMessage() when a friendly message was used.
        StringBuilder builder = new StringBuilder();
        boolean hasDescription = false;
        if (Strings.isNullOrEmpty(descMessage)) {
            builder.append(message);
        } else {
            hasDescription = true;
            builder.append(descMessage.trim());
        }
        builder.append("\n");
        // The trace was captured at the start even when no cause exists; it is only shown for
        // wrapped exceptions.
        if (t.getCause() != null) {
            builder.append("\nStacktrace:").append(trace).append("\n");
        }
        // Keeps the original message visible under the friendly text, so users and support still
        // see the driver wording.
        if (hasDescription) {
            builder.append("\nDetails:\n").append(t.getMessage());
        }

        // Trimming removes the trailing newlines added by the server blocks and the separator
        // line.
        return builder.toString().trim();
    }

    /**
     * Must be applied to an XStream before reading or writing XML that uses the short element
     * names "CI", "CIReadPreferenceTagSet" and "CIReadPreferenceTag".
     */
    public static void registerConverters(XStream stream) {
        stream.registerConverter(new ConnectionContextConverter());
        stream.aliasType("CI", ConnectionContext.class);
        stream.registerConverter(new ReadPreferenceTagSetConverter(stream.getMapper()));
        stream.alias("CIReadPreferenceTagSet", TagSet.class);
        stream.registerConverter(new ReadPreferenceTagConverter());
        stream.alias("CIReadPreferenceTag", Tag.class);
    }

    // @Nullable
    public static QuickConnectShortcut loadQuickConnectShortcut(String key) {
        // The shortcut is kept outside the object, in ConnectionSettingsStore under the store key,
        // as the enum constant's name.
        String shortcutName = ConnectionSettingsStore.INSTANCE.getProperty(key, "quickConnectShortcut");
        // QuickConnectShortcut.valueOf throws IllegalArgumentException if the stored name matches
        // no constant.
        return (shortcutName == null) ? null : QuickConnectShortcut.valueOf(shortcutName);
    }

    /**
     * Copies every field from another ConnectionContext and returns this for chaining; any other
     * ConnectionInfo2 is rejected. Arrays, lists and endpoint objects are assigned by reference,
     * so both objects share them afterwards.
     */
    public ConnectionContext copyFrom(ConnectionInfo2 ci, boolean copyServerSettings) {

        if (ci instanceof ConnectionContext) {
            ConnectionContext mci = (ConnectionContext) ci;
            // The superclass part runs first so the subclass fields below override anything it
            // sets.
            super.copyFromOther(mci, copyServerSettings);
            this.userDb = mci.userDb;
            this.useSSL = mci.useSSL;

            this.maxPoolSize = mci.maxPoolSize;

            this.replicaSetReadPreference = mci.replicaSetReadPreference;
            this.replicaSetMembers = mci.replicaSetMembers;
            this.authMechanism = mci.authMechanism;

            this.kerberosKdc = mci.kerberosKdc;
            this.kerberosRealm = mci.kerberosRealm;
            this.kerberosServiceName = mci.kerberosServiceName;

            // The getters used here return the effective values, which may come from the
            // credential store, so this object keeps them in its own in-memory fields.
            this.setClientCertPath(mci.getClientCertPath());

            this.storeSslClientCertPassword(mci.getSslClientCertPassword());
            this.useClientCertPassword = mci.useClientCertPassword;

            this.setRootCaCertPath(mci.getRootCaCertPath());
            this.certificateBytes = mci.certificateBytes;
            this.setCertPreference(mci.getCertPreference());

            this.allowInvalidHostnames = mci.allowInvalidHostnames;

            this.connectTimeout = mci.connectTimeout;
            this.maxIdleTime = mci.maxIdleTime;
            this.socketTimeout = mci.socketTimeout;
            this.writeConcern = mci.writeConcern;
            this.connectionOptions = mci.connectionOptions;
            this.kerberosHostnameCanonicalization = mci.kerberosHostnameCanonicalization;
            // isReadOnly() may return true because of HostMatcher, so the copy stores the
            // effective flag, not the superclass field.
            this.setReadOnly(mci.isReadOnly());
            this.srvHost = mci.srvHost;
            this.replicaSetName = mci.replicaSetName;
            this.retryWrites = mci.retryWrites;

            this.useDefaultTools = mci.useDefaultTools;

            this.toolsChoice = mci.toolsChoice;
            this.shellHandle = mci.shellHandle;
            this.spareToolHandle = mci.spareToolHandle;
            this.spareToolHandle2 = mci.spareToolHandle2;

            // These getters return application-wide values when the source uses global settings,
            // so the copy stores those values in its own fields.
            this.useGlobalSshSettings = mci.isUseGlobalSshSettings();
            this.globalSettingValue = mci.getGlobalSshSetting();
            this.globalBooleanSetting = mci.getAutoRunDefaultIntelliShellQuery();

            this.connectionType = mci.connectionType;
            this.connectionStringFormat = mci.connectionStringFormat;
            this.tagSets = mci.tagSets;
            this.standaloneServer = mci.standaloneServer;
            this.shardedClusterReadPreference = mci.shardedClusterReadPreference;
            this.srvServiceName = mci.srvServiceName;
            this.srvReplicaSetName = mci.srvReplicaSetName;
            this.srvReadPreference = mci.srvReadPreference;

            this.saveHistory = mci.saveHistory;
            this.saveCredentials = mci.saveCredentials;

            this.sslTlsVersion = mci.sslTlsVersion;
            // Writes the source's shortcut under this object's store key in
            // ConnectionSettingsStore, a side effect outside the object.
            this.setQuickConnectShortcut(mci.getQuickConnectShortcut());

            this.useGlobalSettings = mci.useGlobalSettings;
            this.shellChoice = mci.shellChoice;
            // Goes through the tool getters, so with useDefaultTools or useGlobalSettings set the
            // copy keeps the application defaults in its fields.
            this.mongoToolsCatalog = mci.getMongoToolsCatalog();
            this.dumpToolProvider = mci.getDumpToolProvider();
            this.mongodumpTool = mci.getMongodumpTool();
            this.mongorestoreTool = mci.getMongorestoreTool();

            this.shardedClusterServers = mci.shardedClusterServers;
            this.useFirstConnection = mci.useFirstConnection;
            this.shardedServerCount = mci.shardedServerCount;

            this.shellVersionChoice = mci.getShellVersionChoice();
            this.sessionToken = mci.sessionToken;
            this.globalFlagEnabled = mci.isEnableQueryAssistByDefault();

            this.minPoolSize = mci.minPoolSize;
            this.loadBalanced = mci.loadBalanced;
            this.historySetting = mci.historySetting;

            // The app name and OIDC flags are copied in a separate method, and the
            // internet-restriction flag goes into this object's own holder.
            copyAppNameAndOidcSettings(mci);
        } else {
            // Rejects other ConnectionInfo2 subclasses instead of copying only the shared part.
            throw new IllegalArgumentException("Can only copy from a MongoConnectionInfo");
        }
        return this;
    }

    private void copyAppNameAndOidcSettings(ConnectionContext mci) {

        this.appName = mci.appName;
        this.useIdTokenForOidc = mci.useIdTokenForOidc;
        this.targetEndpointTrusted = mci.targetEndpointTrusted;
        // Transfers the boolean rather than the FlagHolder, because internetRestrictions is final
        // and owned by each instance.
        this.internetRestrictions.setEnabled(mci.getInternetRestrictions().isEnabled());

    }

    @Override
    public java.util.List getHosts() {
        switch (connectionType) {
            case DNS_SEEDLIST:
                return StringUtils.isEmpty(srvHost) ? Collections.emptyList() : Collections.singletonList(srvHost);
            case STANDALONE: {
                java.util.List hosts = new ArrayList<>();

                // Relies on standaloneServer being non-null, which both constructors ensure unless
                // a caller sets it to null.
                hosts.add(getStandaloneServer().getAddressString());
                return hosts;
            }
            case SHARDED_CLUSTER:
                return shardedClusterServers
                        .stream()
                        .filter(Objects::nonNull)
                        .map(HostEndpoint::getAddressString)
                        .collect(Collectors.toList());
            default:
                return super.getHosts();
        }
    }

    // Update this when adding / removing values of this connectioninfo.
    @Override
    public Collection getIdentifiers(){
        // Adds the auth source, the SSH user and an "address:port" string to the superclass
        // identifiers, so connections that differ in these count as different.
        Collection keys = super.getIdentifiers();
        keys.add(getAuthSource());
        keys.add(getSshUserName());
        keys.add(getSshAddress()+":"+getSshPort());

        return keys;
    }

    @Override
    public void rekey(String newKey) {
        // store new credential for new key
        super.rekey(newKey);
        // Read after super.rekey, and the certificate paths, client password and session token
        // stored under that key are copied to newKey.
        String oldKey = getStoreKey();
        CredentialStore.INSTANCE.setRootCAPath(newKey, CredentialStore.INSTANCE.getRootCAPath(oldKey));
        CredentialStore.INSTANCE.setClientCertPath(newKey, CredentialStore.INSTANCE.getClientCertPath(oldKey));
        CredentialStore.INSTANCE.setSSLClientCertPassword(newKey, CredentialStore.INSTANCE.getSSLClientCertPassword(oldKey));
        CredentialStore.INSTANCE.setSessionToken(newKey, CredentialStore.INSTANCE.getSessionToken(oldKey));
    }

    @Override
    protected void saveSecrets() {
        // store new credential for existing key
        super.saveSecrets();
        // Uses the getters, so when not in memory the values already in the credential store are
        // written back under the same key.
        CredentialStore.INSTANCE.setSSLClientCertPassword(getStoreKey(), getSslClientCertPassword());
        CredentialStore.INSTANCE.setSessionToken(getStoreKey(), getSessionToken());
    }

    @Override
    public void stripSecrets() {
        // allow this data to be shared between team members if the feature flag is set
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            return;
        }
        super.stripSecrets();
        storeSslClientCertPassword(new PasswordCredential());
        setSessionToken(null);
    }

    @Override
    protected void applyFrom(ConnectionInfo2 ci) {
        // Use ConnectionInfo2.applyFrom to copy connection-specific settings
        super.applyFrom(ci);

        if (ci instanceof ConnectionContext) {
            // store current credentials under the key
            ConnectionContext newMci = (ConnectionContext) ci;
            // Saves this object's current certificate paths, password and token under its key
            // before they are overwritten below, so the credential store keeps the old values.
            String newKey = getStoreKey();
            CredentialStore.INSTANCE.setRootCAPath(newKey, this.getRootCaCertPath());
            CredentialStore.INSTANCE.setClientCertPath(newKey, this.getClientCertPath());
            CredentialStore.INSTANCE.setSSLClientCertPassword(newKey, this.getSslClientCertPassword());
            CredentialStore.INSTANCE.setSessionToken(newKey, this.getSessionToken());

            // Now apply new values in memory:
            this.setRootCaCertPath(newMci.rootCaCertPath);
            this.setClientCertPath(newMci.clientCertPath);
            // allow this data to be shared between team members if the feature flag is set
            this.storeSslClientCertPassword(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? newMci.sslClientCertPassword : new PasswordCredential());
            this.setSessionToken(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? newMci.sessionToken : null);
        }
    }

    @Override
    public String getHostDisplay() {
        // Empty or missing host values show as "none"; sharded clusters are summarized by
        // describeServers.
        if (connectionType == ServerType.DNS_SEEDLIST) {
            return StringUtils.isEmpty(srvHost) ? "none" : srvHost;
        } else if (connectionType == ServerType.STANDALONE) {
            return StringUtils.isEmpty(getStandaloneServer().getAddressString()) ? "none" : getStandaloneServer().getAddressString();
        } else if (connectionType == ServerType.SHARDED_CLUSTER) {
            return describeServers();
        } else {
            return super.getHostDisplay();
        }
    }

    @Override
    public String describe() {
        return DescriberRegistry.describe(this);
    }

    @Override
    public boolean hasAuthentication() {
        // Every mechanism except NONE counts as authenticated, including the external ones.
        return !getAuthMechanism().equals(AuthMechanismType.NONE);
    }

    @Override
    public boolean usesSrv() {
        // Reads the format enum directly, unlike isSrvFormat, which compares against SRV.
        return connectionStringFormat.isSRV();
    }

    @Override
    public boolean equalsConnection(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionContext)) return false;
        ConnectionContext that = (ConnectionContext) o;

        if(!super.equalsConnection(o))
            return false;

        if (useSSL != that.useSSL) return false;
        // Ends in equalsExtras, which holds the remaining comparisons so this expression stays a
        // single chain.
        return maxPoolSize == that.maxPoolSize &&
                this.isReadOnly() == that.isReadOnly() &&
                useClientCertPassword == that.useClientCertPassword &&
                allowInvalidHostnames == that.allowInvalidHostnames &&
                connectTimeout == that.connectTimeout &&
                maxIdleTime == that.maxIdleTime &&
                socketTimeout == that.socketTimeout &&
                kerberosHostnameCanonicalization == that.kerberosHostnameCanonicalization &&
                retryWrites == that.retryWrites &&
                loadBalanced == that.loadBalanced &&
                useDefaultTools == that.useDefaultTools &&
                useGlobalSshSettings == that.useGlobalSshSettings &&
                globalFlagEnabled == that.globalFlagEnabled &&
                saveHistory == that.saveHistory &&
                saveCredentials == that.saveCredentials &&
                useGlobalSettings == that.useGlobalSettings &&
                useFirstConnection == that.useFirstConnection &&
                shardedServerCount == that.shardedServerCount &&
                Objects.equals(appName, that.appName) &&
                Objects.equals(userDb, that.userDb) &&
                connectionStringFormat == that.connectionStringFormat &&
                connectionType == that.connectionType &&
                Objects.equals(standaloneServer, that.standaloneServer) &&
                Objects.equals(shardedClusterServers, that.shardedClusterServers) &&
                replicaSetReadPreference == that.replicaSetReadPreference &&
                Arrays.equals(replicaSetMembers, that.replicaSetMembers) &&
                authMechanism == that.authMechanism &&
                Objects.equals(kerberosServiceName, that.kerberosServiceName) &&
                Objects.equals(kerberosRealm, that.kerberosRealm) &&
                Objects.equals(kerberosKdc, that.kerberosKdc) &&
                Objects.equals(getRootCaCertPath(), that.getRootCaCertPath()) &&
                Objects.equals(getClientCertPath(), that.getClientCertPath()) &&
                Objects.equals(getSslClientCertPassword(), that.getSslClientCertPassword()) &&
                Objects.equals(tempCertificatePath, that.tempCertificatePath) &&
                Arrays.equals(certificateBytes, that.certificateBytes) &&
                certPreference == that.certPreference &&
                Objects.equals(connectionOptions, that.connectionOptions) &&
                Objects.equals(srvHost, that.srvHost) &&
                Objects.equals(replicaSetName, that.replicaSetName) &&
                clusterConnectionMode == that.clusterConnectionMode &&
                toolsChoice == that.toolsChoice &&
                Objects.equals(shellHandle, that.shellHandle) &&
                Objects.equals(spareToolHandle, that.spareToolHandle) &&
                Objects.equals(spareToolHandle2, that.spareToolHandle2) &&
                Objects.equals(globalSettingValue, that.globalSettingValue) &&
                Objects.equals(globalBooleanSetting, that.globalBooleanSetting) &&
                shardedClusterReadPreference == that.shardedClusterReadPreference &&
                Objects.equals(srvReplicaSetName, that.srvReplicaSetName) &&
                srvReadPreference == that.srvReadPreference &&
                sslTlsVersion == that.sslTlsVersion &&
                this.getQuickConnectShortcut() == that.getQuickConnectShortcut() &&
                shellChoice == that.shellChoice &&
                Objects.equals(dumpToolProvider, that.dumpToolProvider) &&
                mongoToolsCatalog == that.mongoToolsCatalog &&
                Objects.equals(mongodumpTool, that.mongodumpTool) &&
                equalsExtras(that);
    }

    /**
     * Remaining fields of equalsConnection. Only the enabled state of each FlagHolder is compared,
     * not the holder instance.
     */
    private boolean equalsExtras(ConnectionContext that) {
        return Objects.equals(mongorestoreTool, that.mongorestoreTool) &&
                Objects.equals(tagSets, that.tagSets) &&
                shellVersionChoice == that.shellVersionChoice &&
                Objects.equals(this.getSessionToken(), that.getSessionToken()) &&
                Objects.equals(writeConcern, that.getWriteConcern()) &&
                useIdTokenForOidc == that.useIdTokenForOidc &&
                targetEndpointTrusted == that.targetEndpointTrusted &&
                this.internetRestrictions.isEnabled() == that.getInternetRestrictions().isEnabled();
    }

    @Override
    public ConnectionInfo connect() throws ConnectionException {
        // Opening is delegated to ConnectionLookup's singleton with this whole object; connection
        // failures come back as ConnectionException.
        return t3.utils.connman.driver.ConnectionLookup.getInstance().open(this);
    }

    @Override
    public void convertPasswords(CryptoEngine oldCrypter, CryptoEngine currentCrypter) {
        // Re-encrypts the effective client certificate password from the old engine to the current
        // one, then lets the superclass convert its own passwords.
        storeSslClientCertPassword(PasswordConverter.convert(getSslClientCertPassword(), oldCrypter, currentCrypter));
        super.convertPasswords(oldCrypter, currentCrypter);
    }

    @Override
    public void clearPasswords() {
        // Clears the in-memory password and token only; values kept in the credential store are
        // left as they are.
        storeSslClientCertPassword(new PasswordCredential());
        setSessionToken(null);
        super.clearPasswords();
    }

    /**
     * External mechanisms and X509 authenticate against "$external", NONE has no source, and
     * SHA1/SHA256 use userDb, "admin" by default. A mechanism not listed ends in
     * IncompatibleClassChangeError.
     */
    public String getAuthSource() {
        switch (getAuthMechanism()) {
            case KERBEROS:
            case LDAP:
            case MONGODB_AWS:
            case OIDC:
            case X509:
                return "$external";
            case NONE:
                return "";
            case SHA1:
            case SHA256:
                return getUserDb();
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    public String getUserDb() {
        return userDb;
    }

    public void setUserDb(String userDb) {
        this.userDb = userDb;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public boolean usesExternalAuth() {
        return isExternalAuthMechanism(getAuthMechanism());
    }

    /**
     * @return maximum size of the connection pool
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * @return minimum size of the connection pool
     */
    public int getMinPoolSize() {
        return minPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public ServerType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ServerType connectionType) {
        this.connectionType = connectionType;
    }

    public ConnectionStringFormat getConnectionStringFormat() {
        return connectionStringFormat;
    }

    public void setConnectionStringFormat(ConnectionStringFormat connectionStringFormat) {
        this.connectionStringFormat = connectionStringFormat;
    }

    public ClusterConnectionMode getClusterConnectionMode() {
        return clusterConnectionMode;
    }

    public void setClusterConnectionMode(ClusterConnectionMode clusterConnectionMode) {
        this.clusterConnectionMode = clusterConnectionMode;
    }

    /**
     * An explicit mode wins. Otherwise STANDALONE maps to SINGLE, and every other type, including
     * sharded and SRV, maps to MULTIPLE.
     */
    public ClusterConnectionMode getEffectiveClusterConnectionMode() {
        ClusterConnectionMode effectiveConnectionMode;
        if (this.clusterConnectionMode != null) {
            effectiveConnectionMode = this.clusterConnectionMode;
        } else {
            if (connectionType == ServerType.STANDALONE) {
                effectiveConnectionMode = ClusterConnectionMode.SINGLE;
            } else {
                effectiveConnectionMode = ClusterConnectionMode.MULTIPLE;
            }
        }
        return effectiveConnectionMode;
    }

    public String getSrvHost() {
        return srvHost;
    }

    public void setSrvHost(String srvHost) {
        this.srvHost = srvHost;
    }

    public String getReplicaSetName() {
        return replicaSetName;
    }

    public void setReplicaSetName(String replicaSetName) {
        // Null becomes "", so the getter never returns null after this setter; forSingleServer
        // relies on this when it passes null.
        this.replicaSetName = (replicaSetName == null?"":replicaSetName);
    }

    public String getSrvReplicaSetName() {
        return srvReplicaSetName;
    }

    public void setSrvReplicaSetName(String srvReplicaSetName) {
        this.srvReplicaSetName = srvReplicaSetName;
    }

    public String getSrvServiceName() {
        return srvServiceName;
    }

    public void setSrvServiceName(String srvServiceName) {
        this.srvServiceName = srvServiceName;
    }

    public ReadPreferenceMode getReplicaSetReadPreference() {
        return replicaSetReadPreference;
    }

    public void setReplicaSetReadPreference(ReadPreferenceMode replicaSetReadPreference) {
        this.replicaSetReadPreference = replicaSetReadPreference;
    }

    public ReadPreferenceMode getShardedClusterReadPreference() {
        return shardedClusterReadPreference;
    }

    public void setShardedClusterReadPreference(ReadPreferenceMode shardedClusterReadPreference) {
        this.shardedClusterReadPreference = shardedClusterReadPreference;
    }

    public ReadPreferenceMode getSrvReadPreference() {
        return srvReadPreference;
    }

    public void setSrvReadPreference(ReadPreferenceMode srvReadPreference) {
        this.srvReadPreference = srvReadPreference;
    }

    public AuthMechanismType getAuthMechanism() {
        return authMechanism;
    }

    public void setAuthMechanism(AuthMechanismType authMechanism) {
        this.authMechanism = authMechanism;
    }

    public String getStoredSessionToken() {
        return sessionToken;
    }

    /**
     * When not in memory, a token found in the credential store under the store key wins; the
     * field is the fallback when the store has none.
     */
    public String getSessionToken() {
        // Note: returns the session token directly when in memory
        if (inMemory) {
            return sessionToken;
        } else {
            String tokenFromCredentialStore = CredentialStore.INSTANCE.getSessionToken(getStoreKey());
            return tokenFromCredentialStore == null ? sessionToken : tokenFromCredentialStore;
        }
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getKerberosServiceName() {
        return kerberosServiceName;
    }

    public void setKerberosServiceName(String kerberosServiceName) {
        this.kerberosServiceName = kerberosServiceName;
    }

    /**
     * True when the service name is empty, a realm is set, or the service name differs from
     * "mongodb". For example, "mongodb" with an empty realm gives false, and "mongo2" gives true.
     */
    public boolean isKerberosCustomized() {
        return Strings.isNullOrEmpty(kerberosServiceName) ||
                !Strings.isNullOrEmpty(kerberosRealm) ||
                !defaultServiceName().equals(kerberosServiceName);
    }

    public String getKerberosRealm() {
        return kerberosRealm;
    }

    public void setKerberosRealm(String kerberosRealm) {
        this.kerberosRealm = kerberosRealm;
    }

    /**
     * An X.509 user is the subject of the client certificate, so no user name is kept.
     */
    public void setUsesX509Subject(boolean usesSubject) {
        // Passing false changes nothing; the existing user name stays.
        if (usesSubject) {
            setUsername("");
        }
    }

    public String getKerberosKdc() {
        return kerberosKdc;
    }

    public void setKerberosKdc(String kerberosKdc) {
        this.kerberosKdc = kerberosKdc;
    }

    public boolean isKerberosHostnameCanonicalization() {
        return kerberosHostnameCanonicalization;
    }

    public void setKerberosHostnameCanonicalization(boolean kerberosHostnameCanonicalization) {
        this.kerberosHostnameCanonicalization = kerberosHostnameCanonicalization;
    }

    public String getClientCertPath() {
        // Note: returns the client cert path directly when in memory
        if (inMemory) {
            return clientCertPath;
        } else {
            String pathFromCredentialStore = CredentialStore.INSTANCE.getClientCertPath(getStoreKey());
            // Same precedence as getSessionToken: the stored path wins, and the field is used only
            // when the store has no path.
            return pathFromCredentialStore == null ? clientCertPath : pathFromCredentialStore;
        }
    }

    public void setClientCertPath(String clientCertPath) {
        this.clientCertPath = clientCertPath;
    }

    public String getRootCaCertPath() {
        // Note: returns the ca cert path directly when in memory
        if (inMemory) {
            return rootCaCertPath;
        } else {
            String pathFromCredentialStore = CredentialStore.INSTANCE.getRootCAPath(getStoreKey());
            return pathFromCredentialStore == null ? rootCaCertPath : pathFromCredentialStore;
        }
    }

    public void setRootCaCertPath(String rootCaCertPath) {
        this.rootCaCertPath = rootCaCertPath;
    }

    public boolean isUseClientCertPassword() {
        return useClientCertPassword;
    }

    public void setUseClientCertPassword(boolean useClientCertPassword) {
        this.useClientCertPassword = useClientCertPassword;
    }

    /**
     * Despite the name, the password goes into the SSL client certificate password field, along
     * with the saved flag.
     */
    public void setPasswordChars(char[] password, boolean saved) {
        setPasswordCredential(new PasswordCredential(password), saved);
    }

    public void setPasswordChars(char[] password, boolean saved, boolean client) {
        setPasswordCredential(new PasswordCredential(password, client), saved);
    }

    public void setPasswordCredential(PasswordCredential password, boolean saved) {
        setPasswordSaved(saved);
        storeSslClientCertPassword(password);
    }

    /**
     * Unlike the path getters, a stored credential is used only when it is present and isSet(), so
     * an empty stored credential does not hide the field.
     */
    public PasswordCredential getSslClientCertPassword() {
        // Note: returns the password directly when in memory, and falls back to it
        // when the credential store has no usable password.
        if (inMemory) {
            return sslClientCertPassword;
        } else {
            PasswordCredential passwordFromCredentialStore = CredentialStore.INSTANCE.getSSLClientCertPassword(getStoreKey());
            return passwordFromCredentialStore != null && passwordFromCredentialStore.isSet()
                    ?
                    passwordFromCredentialStore
                    :
                    sslClientCertPassword;
        }
    }

    /**
     * Private so that every write of the password field in this class goes through one place.
     */
    private void storeSslClientCertPassword(PasswordCredential password) {
        this.sslClientCertPassword = password;
    }

    public String[] getReplicaSetMembers() {
        // Returns a new array each call, sorted and de-duplicated by TreeSet. For example,
        // {"b:2","a:1","b:2"} gives {"a:1","b:2"}, and the stored array is unchanged.
        return new TreeSet<>(Lists.newArrayList(replicaSetMembers)).toArray(new String[0]);
    }

    public void setReplicaSetMembers(String[] replicaSetMembers) {
        this.replicaSetMembers = replicaSetMembers;
    }

    public void addReplicaSetMember(String replicaSetMember) {
        String overallHosts = getReplicaSetMembersString();
        // Appends the new entry to the joined list and splits again, which trims it and drops
        // duplicates. Adding "h2:1" to {"h1:1"} gives two members, and adding "h1:1" again leaves
        // one.
        replicaSetMembers = splitHosts(overallHosts + "," + replicaSetMember);
    }

    public String getReplicaSetMembersString() {
        return joinHosts(getReplicaSetMembers());
    }

    public boolean isUseDefaultTools() {
        return useDefaultTools;
    }

    public void setUseDefaultTools(boolean useDefaultTools) {
        this.useDefaultTools = useDefaultTools;
    }

    /**
     * @return whether to use the global settings
     */
    public boolean isUseGlobalSettings() {
        return useGlobalSettings;
    }

    /**
     * @param useGlobalSettings whether to use the global settings
     */
    public void setUseGlobalSettings(boolean useGlobalSettings) {
        this.useGlobalSettings = useGlobalSettings;
    }

    // @Nullable
    public ToolsVersionChoice getMongoToolsCatalog() {
        // Default tools mean the application's current choice, read on each call rather than at
        // construction.
        if (useDefaultTools) {
            return AppPreferences.getInstance().getDefaultToolsChoice();
        }
        return mongoToolsCatalog;
    }

    public void setMongoToolsCatalog(ToolsVersionChoice toolsChoice) {
        this.mongoToolsCatalog = toolsChoice;
    }

    public ShellVersionChoice getShellVersionChoice() {
        // Global settings mean the application's default shell choice is returned, not the stored
        // field.
        if (useGlobalSettings) {
            return AppPreferences.getInstance().getDefaultShellChoice();
        }
        return shellVersionChoice;
    }

    public void setShellVersionChoice(ShellVersionChoice shellVersionChoice) {
        this.shellVersionChoice = shellVersionChoice;
    }

    // @Nullable
    private ToolHandle findToolForName(String toolName, ToolProvider provider) {
        // With default tools, the provider decides for any name. Otherwise only mongodump and
        // mongorestore map to stored handles, and any other name gives null.
        if (useDefaultTools) {
            return provider.findTool(toolName);
        }
        if ("mongodump".equals(toolName)) {
            return mongodumpTool;
        }
        if ("mongorestore".equals(toolName)) {
            return mongorestoreTool;
        }
        return null;
    }

    // @Nullable
    public ShellHandle getDumpToolProvider() {
        if (useGlobalSettings) {
            return AppPreferences.getInstance().getDefaultShellProvider();
        }
        return dumpToolProvider;
    }

    public void setDumpToolProvider(ShellHandle dumpToolProvider) {
        this.dumpToolProvider = dumpToolProvider;
    }

    @Deprecated
    public ToolHandle getMongodumpTool() {
        // Uses AppPreferences as the ToolProvider; findMongodumpTool lets callers supply another
        // provider.
        return findMongodumpTool(AppPreferences.getInstance());
    }

    public void setMongodumpTool(ToolHandle mongodumpTool) {
        this.mongodumpTool = mongodumpTool;
    }

    public ToolHandle findMongodumpTool(ToolProvider provider) {
        return findToolForName("mongodump", provider);
    }

    @Deprecated
    public ToolHandle getMongorestoreTool() {
        return findMongorestoreTool(AppPreferences.getInstance());
    }

    public void setMongorestoreTool(ToolHandle mongorestoreTool) {
        this.mongorestoreTool = mongorestoreTool;
    }

    public ToolHandle findMongorestoreTool(ToolProvider provider) {
        return findToolForName("mongorestore", provider);
    }

    public boolean isUseGlobalSshSettings() {
        if (useGlobalSettings) {
            return AppPreferences.getInstance().isGlobalSshEnabled();
        }
        return useGlobalSshSettings;
    }

    public void setUseGlobalSshSettings(boolean useGlobalSshSettings) {
        this.useGlobalSshSettings = useGlobalSshSettings;
    }

    public String getGlobalSshSetting() {
        if (useGlobalSettings) {
            return AppPreferences.getInstance().getGlobalSshSetting();
        }
        return globalSettingValue;
    }

    public void setGlobalSshSetting(String globalSettingValue) {
        this.globalSettingValue = globalSettingValue;
    }

    public Boolean getAutoRunDefaultIntelliShellQuery() {
        // Falls back to IntelliShellSettings both under global settings and when no per-connection
        // value was ever set.
        if (useGlobalSettings || globalBooleanSetting == null) {
            return IntelliShellSettings.getInstance().getAutoRunDefaultIntelliShellQuery();
        }
        return globalBooleanSetting;
    }

    public void setAutoRunDefaultIntelliShellQuery(Boolean globalBooleanSetting) {
        this.globalBooleanSetting = globalBooleanSetting;
    }

    public boolean isEnableQueryAssistByDefault() {
        if (useGlobalSettings) {
            return IntelliShellSettings.getInstance().isEnableQueryAssistByDefault();
        }
        return globalFlagEnabled;
    }

    public void setEnableQueryAssistByDefault(boolean globalFlagEnabled) {
        this.globalFlagEnabled = globalFlagEnabled;
    }

    public java.util.List getTagSets() {
        return tagSets;
    }

    public void setTagSets(List tagSets) {
        this.tagSets = tagSets;
    }

    /**
     * Formats tag sets as JSON-like text. A set with tags dc=east and rack=1 gives [{"dc":
     * "east","rack": "1"}], and an empty list gives [].
     */
    public String getTagSetsString() {
        java.util.List list = new ArrayList<>();
        for (TagSet tagSet : (List<TagSet>) tagSets) {
            java.util.List tags = new ArrayList<>();
            tagSet.iterator().forEachRemaining((tag) -> {
                tags.add(String.format("\"%s\": \"%s\"", tag.getName(), tag.getValue()));
            });
            list.add(String.format("{%s}", StringUtils.join(tags, ",")));
        }
        return String.format("[%s]", StringUtils.join(list, ","));
    }

    public boolean isUseFirstConnection() {
        return useFirstConnection;
    }

    public void setUseFirstConnection(boolean useFirstConnection) {
        this.useFirstConnection = useFirstConnection;
    }

    public int getShardedServerCount() {
        return shardedServerCount;
    }

    public void setShardedServerCount(int shardedServerCount) {
        this.shardedServerCount = shardedServerCount;
    }

    public HistorySetting getHistorySetting() {
        return historySetting;
    }

    public void setHistorySetting(HistorySetting historySetting) {
        this.historySetting = historySetting;
    }

    /**
     * Starts replica-set discovery and reports once through consumer with a SessionInfo. If
     * discovery returns no future, the consumer is called at once on the caller's thread with a
     * failure.
     */
    public void discoverReplicaSet(Shell shell, DiscoveryService discoveryService, Consumer consumer) {
        // Display progress monitor
        ProgressMonitor monitor = new ProgressMonitor(shell);

        // The monitor is shown before discovery starts, so a slow discover call still shows
        // progress.
        monitor.begin("Discovering Replica Set members", getName());

        ListenableFuture connection = discoveryService.discover(this, monitor);
        if (connection != null) {
            // Start watchdog thread to wait for results
            t3.utils.NamedThread watchdogThread = new t3.utils.NamedThread(() -> {
                // get the connection instance or null
                ConnectionInfo discovered = null;
                try {
                    // Blocks the watchdog thread, not the UI thread, until discovery finishes,
                    // fails or is cancelled. Any of those exceptions leaves discovered null, which
                    // reports failure.
                    discovered = (ConnectionInfo) connection.get();
                } catch (CancellationException | ExecutionException | InterruptedException e) {
                    Logger.debug(e);
                }

                // transfer control to SWT thread
                final ConnectionInfo finalDiscovered = discovered;
                // The consumer runs on the SWT UI thread, since SWT widgets may only be touched
                // there.
                Display.getDefault().asyncExec(() -> {
                    // set replica set name *before* calling the consumer's method, so the method can read it
                    if(finalDiscovered != null) {
                        setReplicaSetName(finalDiscovered.getReplicaSetName());
                    }
                    consumer.accept(new SessionInfo(this, finalDiscovered != null, finalDiscovered));

                    // close the discovery connection in the background
                    t3.utils.NamedThread t = new t3.utils.NamedThread(() -> {
                        // Closing runs on its own thread so the UI thread is not held up. It
                        // receives whatever discovery produced, null included.
                        discoveryService.close(finalDiscovered);
                    }, "Connection Dialog: close discovery connection");
                    t.start();
                });
            }, "Connection Dialog: show discovery results");

            // when canceled, interrupt thread
            monitor.setCancelable(watchdogThread::interrupt);

            // start thread
            watchdogThread.start();
        } else {
            // no discovery started: call consumer with failure
            consumer.accept(new SessionInfo(this, false, null));

        }
    }

    @Override
    public String toString(){
        String desc = getName()+" (";
        switch(authMechanism){
            case KERBEROS:
            case LDAP:
            case SHA1:
            case SHA256:
                // Password-style and Kerberos users are shown as user@. MONGODB_AWS falls to the
                // default here and shows no user, unlike toDisplayName.
                desc += super.getUserName()+"@";
                break;
            case X509:
                // X.509 user names are certificate subjects, so they are reformatted by
                // SubjectFormatter before display.
                desc += SubjectFormatter.formatSubject(super.getUserName())+"@";
                break;
            case NONE:
            default:
                break;
        }
        // The result reads as the name, then " (", then the user prefix if any, then
        // describeHosts(true), then ")".
        return desc+toShortString()+")";
    }

    @Deprecated
    public String toShortString() {
        return describeHosts(true);
    }

    public String toDetailedString() {
        // Sorts copies by natural order, so HostEndpoint must be comparable. The stored lists keep
        // their order.
        List orderedServers = new ArrayList<>(getServers());
        orderedServers.sort(null); // natural ordering

        List orderedShardedServers = new ArrayList<>(getShardedClusterServers());
        orderedShardedServers.sort(null);

        QuickConnectShortcut shortcut = getQuickConnectShortcut();

        // Secret values are replaced by "(not disclosed)"; certificate paths come from the getters
        // and may be read from the credential store.
        return "MongoConnectionInfo{" +
                "\n" +
                "  id=" + super.getId() +
                ",\n" +
                "  name='" + super.getName() + '\'' +
                ",\n" +
                "  connectionStringFormat=" + connectionStringFormat +
                ",\n" +
                "  connectionType=" + connectionType +
                ",\n" +
                "  standaloneServer=" + getStandaloneServer() +
                ",\n" +
                "  replicaSetMembers=" + orderedServers +
                ",\n" +
                "  replicaSetName=" + replicaSetName +
                ",\n" +
                "  replicaSetReadPreference=" + replicaSetReadPreference +
                ",\n" +
                "  shardedClusterHosts=" + orderedShardedServers +
                ",\n" +
                "  shardedClusterReadPreference=" + shardedClusterReadPreference +
                ",\n" +
                "  srvServer=" + srvHost +
                ",\n" +
                "  srvReplicaSetName=" + srvReplicaSetName +
                ",\n" +
                "  srvServiceName=" + srvServiceName +
                ",\n" +
                "  srvRreplicaSetReadPreference=" + srvReadPreference +
                ",\n" +
                "  replicaSet=" + replicaSetName +
                ",\n" +
                "  readPreference=" + replicaSetReadPreference +
                ",\n" +
                "  userDB='" + userDb + '\'' +
                ",\n" +
                "  userName='" + super.getUserName() + '\'' +
                ",\n" +
                "  userPwd=(not disclosed)" +
                ",\n" +
                "  persistPwd=" + isPersistPassword() +
                ",\n" +
                "  lastAccessed=" + getLastAccessed() +
                ",\n" +

                "  useSSH=" + isUseSsh() +
                ",\n" +
                "  sshAddress='" + getSshAddress() + '\'' +
                ",\n" +
                "  sshPort='" + getSshPort() + '\'' +
                ",\n" +
                "  sshUserName='" + getSshUserName() + '\'' +
                ",\n" +
                "  sshPassword=(not disclosed)" +
                ",\n" +
                "  sshAuthMode=" + getSshAuthMode() +
                ",\n" +
                "  useSSL=" + useSSL +
                ",\n" +
                "  certPreference=" + certPreference +
                ",\n" +
                "  sslTlsVersion=" + sslTlsVersion +
                ",\n" +
                "  sshPrivateKeyPath='" + getSshPrivateKeyPath() + '\'' +
                ",\n" +
                "  sshPrivateKeyPassword=(not disclosed)" +
                ",\n" +
                "  useSshPrivateKeyPassword=" + isUseSshPrivateKeyPassword() +
                ",\n" +

                "  authenticationMode=" + authMechanism.toString() +
                ",\n" +
                "  kerberosKDC =" + kerberosKdc +
                ",\n" +
                "  kerberosRealm=" + kerberosRealm +
                ",\n" +
                "  kerberosServiceName=" + kerberosServiceName +
                ",\n" +
                "  kerberosHostnameCanonicalization=" + kerberosHostnameCanonicalization +
                ",\n" +
                "  clientCertPath=" + getClientCertPath() +
                ",\n" +
                "  useClientCertPassword=" + useClientCertPassword +
                ",\n" +
                "  clientCertPassword=(not disclosed)" +
                ",\n" +
                "  rootCACertPath=" + getRootCaCertPath() +
                ",\n" +

                "  proxyType=" + getProxyType() +
                ",\n" +
                "  proxyProtocol=" + getProxyProtocol() +
                ",\n" +
                "  proxyHost=" + getProxyHost() +
                ",\n" +
                "  proxyPort=" + getProxyPort() +

                ",\n" +
                "  readOnly=" + isReadOnly() +
                ",\n" +
                "  retryWrites=" + isRetryWrites() +
                ",\n" +
                "  loadBalanced=" + isLoadBalanced() +
                ",\n" +
                "  quickConnectShortcut=" + ((shortcut == null) ? "null" : shortcut.name()) +
                ",\n" +
                "  appName=" + getAppName() +
                "\n" +
                '}';
    }

    /**
     * Summarizes the sharded list: 0 gives "none", 1 gives that endpoint's toString(), and 3 gives
     * "3 servers".
     */
    public String describeServers() {
        String description;
        switch(shardedClusterServers.size()) {
            case 0:
                description = "none";
                break;
            case 1:
                description = shardedClusterServers.get(0).toString();
                break;
            default:
                description = shardedClusterServers.size() + " servers";
        }
        return description;
    }

    /**
     * Name of the connection with its user and hosts, for display in a list or tree.
     */
    public String toDisplayName() {
        String desc = getName()+" (";
        switch(authMechanism){
            case KERBEROS:
            case LDAP:
            case SHA1:
            case SHA256:
            case MONGODB_AWS:
                desc += super.getUserName()+"@";
                break;
            case X509:
                desc += SubjectFormatter.formatSubject(super.getUserName())+"@";
                break;
            case NONE:
            default:
                break;
        }
        // Uses describeHosts(false), while toString uses describeHosts(true).
        return desc+describeHosts(false)+")";
    }

    public CertPreference getCertPreference() {
        return certPreference;
    }

    public void setCertPreference(CertPreference certPreference) {
        if( certPreference == null){
            certPreference = CertPreference.DEFAULT;
        }
        this.certPreference = certPreference;
    }

    public ConnectionProtocol getSslTlsVersion() {
        return sslTlsVersion;
    }

    public void setSslTlsVersion( String sslTlsVersion ){
        // Converted through ConnectionProtocol.fromProtocol, so the stored value is an enum, and
        // the field may be null.
        this.sslTlsVersion = ConnectionProtocol.fromProtocol( sslTlsVersion );
    }
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public String getConnectionOptions() {
        return connectionOptions;
    }

    public void setConnectionOptions(String connectionOptions) {
        this.connectionOptions = connectionOptions;
    }

    public boolean isRetryWrites() {
        return retryWrites;
    }

    public void setRetryWrites(boolean retryWrites) {
        this.retryWrites = retryWrites;
    }

    public WriteConcern getWriteConcern() {
        return writeConcern;
    }

    public void setWriteConcern(WriteConcern writeConcern) {
        this.writeConcern = writeConcern;
    }

    public boolean isLoadBalanced() {
        return loadBalanced;
    }

    public void setLoadBalanced(boolean loadBalanced) {
        this.loadBalanced = loadBalanced;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * @return whether to save history
     */
    public boolean isSaveHistory() {
        return saveHistory;
    }

    /**
     * @param saveHistory whether to save history
     */
    public void setSaveHistory(boolean saveHistory) {
        this.saveHistory = saveHistory;
    }

    /**
     * @return whether to save credentials for the connection
     */
    public boolean isSaveCredentials() {
        return saveCredentials;
    }

    /**
     * @param saveCredentials whether to save credentials for the connection
     */
    public void setSaveCredentials(boolean saveCredentials) {
        this.saveCredentials = saveCredentials;
    }

    public QuickConnectShortcut getQuickConnectShortcut() {
        // Read from ConnectionSettingsStore on each call, so the value follows the store key, not
        // a field of this object.
        return loadQuickConnectShortcut(getStoreKey());
    }

    public void setQuickConnectShortcut(QuickConnectShortcut shortcut) {
        // Null removes the stored property instead of storing a null name, which is how
        // copyConnectionInfo clears the shortcut.
        if (shortcut == null) {
            ConnectionSettingsStore.INSTANCE.removeProperty(getStoreKey(), "quickConnectShortcut");
        } else {
            ConnectionSettingsStore.INSTANCE.setProperty(getStoreKey(), "quickConnectShortcut", shortcut.name());
        }
    }

    /**
     * Copies everything into a new connection with a new random id, aimed at one server in SINGLE
     * mode with no replica-set name. For example, server db1:27017 and name Prod give "db1:27017 -
     * Prod".
     */
    public ConnectionContext forSingleServer(HostEndpoint server) {
        ConnectionContext mci = new ConnectionContext(this);
        mci.setId(UUID.randomUUID());
        mci.setServers(server);
        mci.setClusterConnectionMode(ClusterConnectionMode.SINGLE);
        mci.setReplicaSetName(null);
        mci.setName(server.getAddressString() + " - " + mci.getName());

        return mci;
    }

    public boolean hasUnavailableServers() {
        // Checks the standalone endpoint and the sharded endpoints; servers returned by
        // getServers() are not checked here.
        if (standaloneServer != null && ! standaloneServer.isAvailable()) {
            return true;
        }

        if (shardedClusterServers != null) {
            return shardedClusterServers.stream()
                    .anyMatch(server -> ! server.isAvailable());
        }

        return false;
    }

    public HostEndpoint getStandaloneServer() {
        return standaloneServer;
    }

    public void setStandaloneServer(HostEndpoint standaloneServer) {
        this.standaloneServer = standaloneServer;
    }

    public void setShardedClusterServers(HostEndpoint... hosts) {
        // Varargs become a list for setShardedClusterServerList. Calling with no arguments leaves
        // an empty list, which describeServers shows as "none".
        setShardedClusterServerList(Arrays.asList(hosts));
    }

    public List<HostEndpoint> getShardedClusterServers() {
        return shardedClusterServers;
    }
    public void setShardedClusterServerList( List<HostEndpoint> endpoints) {
        // Drops null endpoints and stores an unmodifiable list, so callers of
        // getShardedClusterServers cannot change it. A null list argument throws.
        shardedClusterServers = Collections.unmodifiableList(endpoints.stream().filter(Objects::nonNull).collect(Collectors.toList()));
    }

    /**
     * Returns the absolute path of a temporary certificate file written from the certificate bytes.
     * A previously created file is reused while it still exists.
     *
     * @return The path (absolute) to the certificate file.
     * @throws IOException if no certificate bytes are set or the file cannot be created
     */
    public String getCertificateFile() throws IOException {
        try {
            // reuse the temporary file if it still exists
            if (tempCertificatePath == null || ! Files.exists(Paths.get(tempCertificatePath))) {
                if (certificateBytes != null && certificateBytes.length != 0) {
                    // Attempt to create the temp file
                    File tempCertificateFile = File.createTempFile(".conn_" + getId(), ".crt");
                    tempCertificateFile.deleteOnExit();

                    try (FileOutputStream output = new FileOutputStream(tempCertificateFile)) {
                        output.write(certificateBytes);
                    }

                    tempCertificatePath = tempCertificateFile.getAbsolutePath();

                    Logger.debug("ConnectionInfo {0} will use certificate file {1}", getId(), tempCertificatePath);
                } else {
                    // Null or zero-length bytes cannot produce a certificate, so callers get an
                    // IOException instead of an empty file.
                    throw new IOException("No certificate byte data specified");
                }
            }
        } catch (IllegalArgumentException | SecurityException | FileNotFoundException e) {
            // Wraps these exceptions so callers only handle IOException.
            throw new IOException("Failed to create certificate file", e);
        }

        return tempCertificatePath;
    }

    public void setCertificateBytes(byte[] certBytes) {
        this.certificateBytes = certBytes;
    }

    public boolean isInvalidHostnamesAllowed() {
        // SSH connections always allow invalid host names; otherwise the user's setting decides.
        // describeError checks this before explaining a host-name mismatch.
        return isUseSsh() || allowInvalidHostnames;
    }

    public void setAllowInvalidHostnames(boolean allowInvalidHostnames) {
        this.allowInvalidHostnames = allowInvalidHostnames;
    }

    public boolean requiresSshSupport() {
        if (isUseSsh()) { // only the connection's own SSH setting counts when SSH is enabled
            return true;
        } else {
            // Without connection-level SSH, support is needed if any server from getServers()
            // requires it.
            return getServers().stream().anyMatch(HostEndpoint::requiresSshSupport);
        }
    }

    /**
     * Resolves all the names required for a connection.
     *
     * @param standaloneServer (nullable) server host and port to connect to directly.
     * @return list of server addresses
     * @throws Exception if the addresses cannot be resolved
     */
    public List resolveAddresses(HostEndpoint standaloneServer, ProgressReporter reporter) throws Exception {
        // A non-null standaloneServer argument overrides the configured layout. It also sets this
        // object's cluster mode to SINGLE as a lasting side effect.
        List serverAddresses;

        if(standaloneServer != null) {
            serverAddresses = new ArrayList<>();
            serverAddresses.add(new ServerAddress(standaloneServer.getHost(), standaloneServer.getPort()));
            setClusterConnectionMode(ClusterConnectionMode.SINGLE);
        } else {
            switch (getConnectionStringFormat()) {
                case STANDARD:
                    // For the standard format, standalone uses the standalone endpoint, sharded
                    // uses the sharded list, and any other type uses getServers().
                    if(getConnectionType().isStandalone()) {
                        HostEndpoint server = getStandaloneServer();
                        serverAddresses = new ArrayList<>();
                        serverAddresses.add(new ServerAddress(server.getHost(), server.getPort()));
                    } else {
                        List<HostEndpoint> hosts;
                        if(getConnectionType().isShardedCluster()) {
                            hosts = getShardedClusterServers();
                        } else {
                            hosts = getServers();
                        }
                        serverAddresses = hosts.stream().map(s -> new ServerAddress(s.getHost(), s.getPort())).collect(Collectors.toList());
                    }
                    break;
                case SRV:
                    reporter.report("Retrieving DNS Records");
                    //resolve DNS Seedlist connections via local lookup
                    if(StringUtils.isEmpty(getSrvHost())) {
                        throw new Exception("DNS Seedlist (mongo+srv connections) server name is empty.");
                    }
                    serverAddresses = t3.utils.connman.driver.ConnectionLookup.resolveHosts(this);
                    break;
                default:
                    throw new Exception("Invalid connection type: " + getConnectionType());
            }

        }

        return serverAddresses;
    }

    public int getEffectiveMaxPoolSize() {
        // The application-wide size applies while useFirstConnection is true; otherwise
        // shardedServerCount applies, and its default is -1.
        return isUseFirstConnection() ? AppPreferences.getInstance().getEffectiveMaxPoolSize() : getShardedServerCount();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.MONGODB_CONNECTION;
    }

    /*
     * Make a copy of the connection info, with a new guid.  This copy does NOT include the
     * quickConnectShortcut attributes
     */
    public ConnectionContext copyConnectionInfo() {
        // The default constructor gives the copy localhost servers. Because copyFrom runs with
        // copyServerSettings false, those may remain where the superclass does not copy servers.
        ConnectionContext newInfo = new ConnectionContext();
        newInfo.copyFrom(this, false);
        // Rekey the stored values of the original connection to the new connectioninfo
        this.rekey(newInfo.getStoreKey());
        // Set a new GUID and timestamp
        newInfo.setNewId(UUID.randomUUID());
        newInfo.setLastAccessed(Instant.now());
        // Explicitly clear out the Quick Connection shortcut here
        newInfo.setQuickConnectShortcut(null);
        return newInfo;
    }

    @Override
    public List getServerHosts() {
        // Covers only the sharded cluster list, returning host names without ports in an
        // unmodifiable list.
        return getShardedClusterServers().stream()
                .map(HostEndpoint::getHost)
                .toList();
    }

    public void resolveShardedClusterServers(PathResolver resolver) {
        // Replaces the sharded list with the endpoints PathResolver finds for this connection's
        // source path, using the same null filtering as the other setters.
        setShardedClusterServers(PathResolver.resolve(getSourcePath(), resolver));
    }

    public boolean isUseIdTokenForOidc() {
        return useIdTokenForOidc;
    }

    public void setUseIdTokenForOidc(boolean useIdTokenForOidc) {
        this.useIdTokenForOidc = useIdTokenForOidc;
    }

    public boolean isTargetEndpointTrusted() {
        return targetEndpointTrusted;
    }

    public void setTargetEndpointTrusted(boolean targetEndpointTrusted) {
        this.targetEndpointTrusted = targetEndpointTrusted;
    }

    public FlagHolder getInternetRestrictions() {
        return internetRestrictions;
    }

    @Override
    public boolean isReadOnly() {
        // A match from HostMatcher on the SSH flag and the displayed host forces read-only,
        // whatever the stored flag says.
        if (HostMatcher.matches(isUseSsh(), getHostDisplay())) {
            return true;
        }
        return super.isReadOnly();
    }

    @Override
    public ConnectionInfo2 copyFromOther(ConnectionInfo2 ci, boolean copyServerSettings) {
        // Routes the superclass copy hook into copyFrom, so both paths copy the same fields and
        // apply the same type check.
        return this.copyFrom(ci, copyServerSettings);
    }

    @Override
    public Copyable copy() {
        // A generic copy gets a new id and no quick-connect shortcut, as in copyConnectionInfo.
        return this.copyConnectionInfo();
    }

    /**
     * Writes the history setting as two sibling nodes, the primary mode and its extension, each as
     * text.
     */
    private static void writeHistorySettings(HierarchicalStreamWriter writer, MarshallingContext context, ConnectionContext ci) {
        writer.startNode("CIhistorySetting");
        context.convertAnother(ci.historySetting.getPrimary().toString());
        writer.endNode();
        writer.startNode("CIhistorySettingExtension");
        context.convertAnother(ci.historySetting.getExtension().toString());
        writer.endNode();
    }

    /**
     * The boolean goes through MarshallingContext.convertAnother, so XStream's registered
     * converter decides its text form.
     */
    private static void writeLoadBalanced(HierarchicalStreamWriter writer, MarshallingContext context, ConnectionContext newConnectionInfo) {
        writer.startNode("CIisLoadBalanced");
        context.convertAnother(newConnectionInfo.loadBalanced);
        writer.endNode();
    }

    private static void writeApplicationName(HierarchicalStreamWriter writer, ConnectionContext ci) {
        writer.startNode("CIapplicationName");
        // Written with setValue, so the app name appears as plain node text.
        writer.setValue(ci.appName);
        writer.endNode();
    }

    private static void writeIdTokenFlag(HierarchicalStreamWriter writer, MarshallingContext context, ConnectionContext ci) {
        writer.startNode("CIuseIDTokenForOIDC");
        context.convertAnother(ci.useIdTokenForOidc);
        writer.endNode();
    }

    /**
     * Package-private, unlike the writers above, so other classes in this package can call it.
     */
    static void writeTargetEndpointTrusted(HierarchicalStreamWriter writer, MarshallingContext context, ConnectionContext ci) {
        writer.startNode("CIisTargetEndpointTrusted");
        context.convertAnother(ci.targetEndpointTrusted);
        writer.endNode();
    }

    static void writeRestrictedInternet(HierarchicalStreamWriter writer, MarshallingContext context, ConnectionContext ci) {
        writer.startNode("CIisRestrictedInternet");
        // Only the enabled state is written, matching how copies and comparisons treat the
        // FlagHolder.
        context.convertAnother(ci.internetRestrictions.isEnabled());
        writer.endNode();
    }

}
