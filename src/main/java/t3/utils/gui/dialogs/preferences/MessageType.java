package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.SWT;

/** The kind of an InfoNotice, which picks its icon. */
public enum MessageType {
    INFO(SWT.ICON_INFORMATION),
    WARNING(SWT.ICON_WARNING);

    private final int icon;

    MessageType(int icon) {
        this.icon = icon;
    }

    /**
     * An SWT icon constant for Display.getSystemImage.
     */
    int getIcon() {
        return icon;
    }
}
