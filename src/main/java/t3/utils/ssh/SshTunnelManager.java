/*
 * Opens local port forwards through a connection's SSH server with JSch. Managers are cached by
 * SSH user, address and port, so every tunnel through the same server and user shares one session
 * that is connected when first needed. openTunnel reconnects when that session has dropped, and
 * each SshTunnel keeps its session and local end so that it can remove its own forward.
 */
package t3.utils.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionContext;
import app.utils.connman.CredentialStore;
import t3.utils.ai.credential.PasswordCredential;

/**
 * Opens local port forwards through the SSH server of a connection. One SSH session per SSH
 * server and user carries all the tunnels opened through it.
 */
public final class SshTunnelManager {

    /**
     * computeIfAbsent creates at most one manager per key, and that manager keeps the context of
     * the first caller for its key.
     */
    private static final Map<String, SshTunnelManager> MANAGERS = new ConcurrentHashMap<>();

    private final ConnectionContext context;
    private Session session;

    private SshTunnelManager(ConnectionContext context) {
        this.context = context;
    }

    public static SshTunnelManager forContext(ConnectionContext context) {
        // The key depends only on the SSH user, address and port, so contexts that differ in other
        // fields map to the same manager.
        String key = context.getSshUserName() + "@" + context.getSshAddress() + ":" + context.getSshPort();
        return MANAGERS.computeIfAbsent(key, k -> new SshTunnelManager(context));
    }

    /**
     * Forwards a free port on 127.0.0.1 to host:port as seen from the SSH server.
     */
    public synchronized SshTunnel openTunnel(String host, int port) throws SshTunnelException {
        try {
            Session current = session();
            // Port 0 lets JSch pick a free local port; the port actually bound is returned and
            // given to the tunnel.
            int localPort = current.setPortForwardingL("127.0.0.1", 0, host, port);
            return new SshTunnel(current, "127.0.0.1", localPort);
        } catch (JSchException e) {
            Logger.warn(e, "SSH tunnel to {}:{} failed", host, port);
            throw new SshTunnelException("SSH tunnel to " + host + ":" + port + " through "
                    + context.getSshAddress() + ":" + context.getSshPort() + " failed: " + e.getMessage(), e);
        }
    }

    private Session session() throws JSchException {
        // A connected session is reused; a null or dropped one is replaced by a new connect.
        if (session != null && session.isConnected()) {
            return session;
        }
        JSch jsch = new JSch();
        // Any auth mode other than Password, compared ignoring case, is taken as key auth with the
        // private key path.
        boolean password = "Password".equalsIgnoreCase(context.getSshAuthMode());
        if (!password) {
            jsch.addIdentity(context.getSshPrivateKeyPath());
        }
        Session created = jsch.getSession(context.getSshUserName(), context.getSshAddress(), context.getSshPort());
        if (password) {
            PasswordCredential secret = CredentialStore.INSTANCE.getSshPassword(context.getStoreKey());
            if (secret != null && secret.isSet()) {
                created.setPassword(secret.asString());
            }
        }
        created.setConfig("StrictHostKeyChecking", "no");
        // A connect timeout that is not positive falls back to 10000 ms.
        created.connect(context.getConnectTimeout() > 0 ? context.getConnectTimeout() : 10000);
        session = created;
        return created;
    }

    /**
     * One forwarded port: its local end and whether it still carries traffic.
     */
    public static final class SshTunnel {
        private final Session session;
        private final String localHost;
        private final int localPort;
        /**
         * Set by the first close, so a later close does nothing; isOpen also turns false when the
         * shared session drops.
         */
        private boolean closed;

        SshTunnel(Session session, String localHost, int localPort) {
            this.session = session;
            this.localHost = localHost;
            this.localPort = localPort;
        }

        public boolean isOpen() {
            return !closed && session.isConnected();
        }

        public String getLocalHost() {
            return localHost;
        }

        public int getLocalPort() {
            return localPort;
        }

        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            try {
                // Only this forward is removed; the session is left connected for the other
                // tunnels that share it.
                session.delPortForwardingL(localHost, localPort);
            } catch (JSchException e) {
                Logger.debug(e, "Closing SSH tunnel on port {}", localPort);
            }
        }
    }
}
