package t3.dataman.gui.editors;

/** A panel that can reload what it shows. */
public interface Refreshable {
    /**
     * Each implementation decides what reloading means. No result or error is reported.
     */
    void refresh();
}
