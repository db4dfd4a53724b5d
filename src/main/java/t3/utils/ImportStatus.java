package t3.utils;

/**
 * State of an import task or item. MIDDLE is the state of a group whose items differ.
 */
public enum ImportStatus {
    WAITING, RUNNING, DONE, FAILED, MIDDLE
}
