package t3.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * An editor tab whose text can be saved to and opened from files (EditorFileActions).
 */
public interface EditorTab {

    /**
     * Supplies the file-dialog filters for saving and opening.
     */
    FileType getFileType();

    /** The file the tab is saved to, or null while it has none. */
    String getFilePath();

    void setFilePath(String filePath);

    boolean isSavable();

    /** Whether the tab is named after a file the user chose. */
    boolean isNamed();

    /**
     * True while the text differs from what was last saved or opened.
     */
    boolean hasChanges();

    String getTitle();

    /** The text to write; called on the UI thread. */
    String serializeScript() throws Exception;

    /** Writes the text to the file; may run on a background thread. */
    boolean writeFile(String path, String text);

    void setSaved(boolean saved);

    void setDirty(boolean dirty);

    void reportError(String message, Exception e);

    /** Records a file the user chose for this tab. */
    void addFile(String path);

    Shell getShell();

    /** The licensed feature the tab's file actions need, or null when they need none. */
    FeatureSwitches getAppFeature();
}
