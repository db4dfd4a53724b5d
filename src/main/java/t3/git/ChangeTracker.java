package t3.git;

/**
 * Records the changes made to the connection files of a git working folder.
 */
public interface ChangeTracker {

    /**
     * Writes out the changes recorded so far.
     */
    void flush();
}
