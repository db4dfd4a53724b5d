package t3.utils.gui.dismissible;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ColorUtil;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;

/**
 * Borderless popup in the bottom-right corner of its parent shell that does not block on open. Its
 * area holds, top to bottom, the content, the action bar and the dismiss-all bar that subclasses
 * fill in.
 */
public abstract class DialogBase extends Window {
    /** Gap between the popup and the parent's bottom-right corner. */
    private static final int MARGIN = 10;

    /**
     * Initial size in pixels (width 360, height 200), read by getInitialSize when the shell is
     * made.
     */
    protected Point dialogSize = new Point(360, 200);
    protected Cursor handCursor;
    protected Color borderColor = ColorUtil.rgb(188, 188, 188);
    /** Run by subclasses when the popup closes; none by default. */
    protected Runnable closeHandler;
    protected Composite dialogArea;

    protected DialogBase(Shell parentShell) {
        super(parentShell);
        // With no trim there is no title bar, so the popup provides its own close button.
        setShellStyle(SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        // open() returns at once, so the caller keeps running while the popup shows.
        setBlockOnOpen(false);
    }

    protected abstract void createContentArea(Composite area);

    protected abstract void createActionArea(Composite area);

    protected abstract void createDismissAllBar(Composite area);

    @Override
    protected Control createContents(Composite parent) {
        // A system cursor belongs to the display and is not disposed here.
        handCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
        dialogArea = new PlainComposite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Zero margins and spacing let the three areas meet edge to edge.
        layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
        dialogArea.setLayout(layout);
        dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        dialogArea.setBackground(contentBackground());
        // The call order is the top-to-bottom order of the areas.
        createContentArea(dialogArea);
        createActionArea(dialogArea);
        createDismissAllBar(dialogArea);
        return dialogArea;
    }

    protected Color contentBackground() {
        // Falls back to the system list background when the theme has no primary-background
        // colour.
        return Theme.getColor("primary-background", getParentShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    }

    /** A close button with that tooltip; choosing it closes the popup. */
    protected ToolItem createDismissButton(Composite parent, String toolTip) {
        ToolBar bar = new ToolBar(parent, SWT.FLAT);
        bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(ImageLoader.getImage(ThemeManager.INSTANCE.getIconPath() + "Close.png"));
        item.setToolTipText(toolTip);
        item.addListener(SWT.Selection, e -> close());
        // The hand cursor is set on the first hover and then stays.
        bar.addListener(SWT.MouseEnter, e -> bar.setCursor(handCursor));
        return item;
    }

    @Override
    protected Point getInitialSize() {
        return dialogSize;
    }

    @Override
    protected Point getInitialLocation(Point size) {
        Rectangle parent = getParentShell().getBounds();
        // E.g. for a parent at (100, 50) sized 1200x800 and a 360x200 popup: (100+1200-360-10,
        // 50+800-200-10) = (930, 640).
        return new Point(parent.x + parent.width - size.x - MARGIN, parent.y + parent.height - size.y - MARGIN);
    }

    /** Moves the popup back to the parent's bottom-right corner, e.g. after a resize. */
    protected void updatePosition() {
        // The size is kept; only the location changes.
        getShell().setLocation(getInitialLocation(getShell().getSize()));
    }
}
