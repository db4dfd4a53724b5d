package t3.utils.gui.common;

/**
 * A kind of view that has its own licence agreement; its key is what the user settings record once
 * the agreement is accepted.
 */
public interface ViewKind {
    /**
     * The settings store this key, so changing it stops earlier acceptances from matching.
     */
    String getKey();
}
