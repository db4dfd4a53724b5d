package app.utils.connman;

/**
 * Opening a connection failed; the message is the one describeError builds.
 */
public class ConnectionException extends Exception {
    /**
     * The cause may be null, as the default ConnectionInfo2.connect passes.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
