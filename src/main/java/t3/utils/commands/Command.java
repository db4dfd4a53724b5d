package t3.utils.commands;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;

/** Menu commands with their key combinations; the first combination is the one shown. */
public enum Command {
    /**
     * MOD1 is Ctrl, or Command on macOS; MOD2 is Shift.
     */
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(SWT.MOD1 | SWT.MOD2 | 'W');

    private final int[] keyCombinations;

    Command(int... keyCombinations) {
        this.keyCombinations = keyCombinations;
    }

    /** The first combination as the platform writes it, such as "Ctrl+Shift+W". */
    public String formatFirstKeyCombination() {
        // Needs at least one combination, since index 0 is read.
        return SWTKeySupport.getKeyFormatterForPlatform()
                .format(SWTKeySupport.convertAcceleratorToKeyStroke(keyCombinations[0]));
    }
}
