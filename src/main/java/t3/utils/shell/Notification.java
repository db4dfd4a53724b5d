package t3.utils.shell;

/**
 * A command sent to the running shell. With refreshStatus set, the shell status is read again
 * after the command (host, database, user and read preference may have changed).
 */
public class Notification {

    private final String command;
    private final boolean refreshStatus;

    /**
     * The text is sent to the shell as given, followed by a newline; values put into it must
     * already be escaped.
     */
    public Notification(String command, boolean refreshStatus) {
        this.command = command;
        this.refreshStatus = refreshStatus;
    }

    public String getCommand() {
        return command;
    }

    public boolean isRefreshStatus() {
        return refreshStatus;
    }
}
