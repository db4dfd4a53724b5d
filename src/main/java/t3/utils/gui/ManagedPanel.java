package t3.utils.gui;

import t3.utils.panel.PanelParams;

/** A panel that the main window manages: it can be closed, tells whether it holds unsaved changes, and hands out its params. */
public interface ManagedPanel {

    /** Closes the panel; false when it stays open. */
    boolean close(boolean grabFocus);

    boolean isModified();

    PanelParams getParams();
}
