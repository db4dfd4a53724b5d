package t3.utils.connman.model;

import inet.ipaddr.HostName;

import java.util.Objects;

/**
 * A server's host name or IP address and port.
 */
public class HostEndpoint implements Comparable<HostEndpoint> {

    public static final int DEFAULT_PORT = 27017;

    private final String host;
    private final int port;

    public HostEndpoint(String host, int port) {
        // A null host becomes "", so comparison and equality never meet null; such an endpoint is
        // not available.
        this.host = host == null ? "" : host;
        this.port = port;
    }

    /**
     * @return the parsed host name or IP address, or null when the text is not one
     */
    public static HostName parseHost(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // HostName accepts host names and IPv4 or IPv6 addresses; invalid text gives null.
        HostName hostName = new HostName(text.trim());
        return hostName.isValid() ? hostName : null;
    }

    /**
     * @return the port, or null when the text is not a number in 0-65535
     */
    public static Integer parsePort(String text) {
        try {
            // Surrounding spaces are ignored and 0 is accepted; null text ends in the
            // NullPointerException branch.
            int port = Integer.parseInt(text.trim());
            return port >= 0 && port <= 65535 ? port : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public String getHost() {
        return host;
    }

    public String getHostName() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAddressString() {
        // Without a host the result is "" rather than ":27017"; otherwise e.g. "localhost:27017".
        return host.isEmpty() ? "" : host + ":" + port;
    }

    /**
     * An endpoint without a host cannot be reached.
     */
    public boolean isAvailable() {
        return !host.isEmpty();
    }

    /**
     * Plain host names and addresses need no SSH tunnel.
     */
    public boolean requiresSshSupport() {
        return false;
    }

    @Override
    public int compareTo(HostEndpoint o) {
        // Host text first, case-sensitively, then port: "a:2" sorts before "b:1".
        int c = host.compareTo(o.host);
        return c != 0 ? c : Integer.compare(port, o.port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HostEndpoint)) return false;
        HostEndpoint that = (HostEndpoint) o;
        return port == that.port && host.equals(that.host);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal endpoints hash alike.
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return getAddressString();
    }
}
