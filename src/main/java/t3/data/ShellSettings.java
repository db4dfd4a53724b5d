package t3.data;

import app.utils.connman.ConnectionContext;
import t3.utils.settings.AppPreferences;
import t3.utils.shell.ShellHandle;

/**
 * Which shell executable a shell runs: the connection's own choice, else the one found on the
 * PATH.
 */
public class ShellSettings {

    private final ShellHandle shell;

    public ShellSettings(ShellHandle shell) {
        this.shell = shell;
    }

    public static ShellSettings forContext(ConnectionContext context) {
        // The connection's own shell wins. The default provider is asked only when the connection
        // names none, and may itself be null.
        ShellHandle shell = context.getDumpToolProvider();
        return new ShellSettings(shell != null ? shell : AppPreferences.getInstance().getDefaultShellProvider());
    }

    /** The shell executable, or null when none is set or found. */
    public ShellHandle getShell() {
        return shell;
    }
}
