package t3.dataman.gui.aihelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeManager;

/**
 * Theme-aware colors for AI Helper components.
 */
public class ThemeColors {

    /**
     * Border color for the current theme.
     * <p>
     * RGB(73, 75, 78) for dark mode, RGB(188, 188, 188) for light mode
     */
    public static final Color BORDER_COLOR = ThemeManager.INSTANCE.isDark()
            ? ColorUtil.rgb(73, 75, 78)
            : ColorUtil.rgb(188, 188, 188);
    /**
     * Background color for the current theme.
     * <p>
     * RGB(49, 49, 49) for dark mode, RGB(230, 230, 230) for light mode
     */
    public static final Color BACKGROUND_COLOR = ColorUtil.getColor(ThemeManager.INSTANCE.isDark()
            ? new RGB(49, 49, 49)
            : new RGB(230, 230, 230));
    /**
     * Panel color for the current theme.
     * <p>
     * RGB(59, 61, 63) for dark mode, RGB(245, 245, 245) for light mode
     */
    public static final Color PANEL_COLOR = ColorUtil.getColor(ThemeManager.INSTANCE.isDark()
            ? new RGB(59, 61, 63)
            : new RGB(245, 245, 245));
    /**
     * Error color for the current theme.
     * <p>
     * RGB(157, 85, 85) for dark mode, RGB(117, 20, 12) for light mode
     */
    public static final Color ERROR_COLOR = ColorUtil.getColor(ThemeManager.INSTANCE.isDark()
            ? new RGB(157, 85, 85)
            : new RGB(117, 20, 12));
}
