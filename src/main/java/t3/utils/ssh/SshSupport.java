package t3.utils.ssh;

/**
 * Whether SSH tunnels can be opened: that needs an SSH client library on the class path.
 */
public final class SshSupport {

    private SshSupport() {
    }

    public static boolean isAvailable() {
        try {
            // Looked up by name, so the library can be left off the class path. The result is not
            // cached, so each call looks again.
            Class.forName("com.jcraft.jsch.JSch");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
