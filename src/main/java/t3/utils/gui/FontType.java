package t3.utils.gui;

import org.eclipse.swt.SWT;

/**
 * The program's fonts, each the system font grown by a number of points and given a style; the
 * editor font is the one chosen in the editor settings.
 */
public enum FontType {
    DISMISSIBLE_DIALOG_TITLE_FONT(2, SWT.BOLD),
    DISMISSIBLE_DIALOG_MAIN_FONT(0, SWT.NORMAL),
    DISMISSIBLE_DIALOG_SWITCHER_FONT(-1, SWT.NORMAL),
    EXPLAIN_RENDERING_FONT(0, SWT.NORMAL),
    SPECIAL_INFO_MESSAGE_FONT(0, SWT.ITALIC),
    /**
     * The delta and style are not used for this one; FontUtil takes its name, height and style
     * from the editor settings.
     */
    EDITOR_FONT(0, SWT.NORMAL);

    final int heightDelta;
    final int style;

    FontType(int heightDelta, int style) {
        this.heightDelta = heightDelta;
        this.style = style;
    }
}
