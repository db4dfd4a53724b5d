package t3.utils.ssh;

/**
 * An SSH tunnel could not be opened.
 */
public class SshTunnelException extends Exception {

    public SshTunnelException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause, such as the JSchException, for the log.
     */
    public SshTunnelException(String message, Throwable cause) {
        super(message, cause);
    }
}
