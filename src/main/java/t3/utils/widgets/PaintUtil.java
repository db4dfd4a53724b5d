package t3.utils.widgets;

import org.apache.commons.text.WordUtils;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/** Painting, scaling and UI-thread helpers shared by the widgets. */
public final class PaintUtil {

  private PaintUtil() {
  }

  // ---- UI thread ----

  /** The display of the calling UI thread, else the program's default display. */
  public static Display getDisplay() {
    // getCurrent is null off the UI thread; the default display is used then.
    Display display = Display.getCurrent();
    return display != null ? display : Display.getDefault();
  }

  /** Runs the task later on the UI thread; the same call as runOnUiThread, runInUiThread, invokeLater and runAsync. */
  public static void asyncExec(Runnable task) {
    // Called from a background thread, this queues the task on the default display.
    runOnDisplay(getDisplay(), task);
  }

  public static void runOnUiThread(Runnable task) {
    asyncExec(task);
  }

  public static void runInUiThread(Runnable task) {
    asyncExec(task);
  }

  public static void invokeLater(Runnable task) {
    asyncExec(task);
  }

  public static void runAsync(Runnable task) {
    asyncExec(task);
  }

  public static void runOnDisplay(Runnable task) {
    asyncExec(task);
  }

  /** Runs the task later on the given display's thread, unless the display is gone. */
  public static void runOnDisplay(Display display, Runnable task) {
    // asyncExec on a disposed display throws, so a task queued during shutdown is dropped without
    // error.
    if (display != null && !display.isDisposed()) {
      display.asyncExec(task);
    }
  }

  /** Runs the task later on the control's UI thread, if the control still exists by then. */
  public static void runAsyncOn(Widget widget, Runnable task) {
    // Checked now and again when the task runs, since the widget may be disposed in between.
    if (isNullOrDisposed(widget)) {
      return;
    }
    runOnDisplay(widget.getDisplay(), () -> runIfNotDisposed(widget, task));
  }

  public static void runIfNotDisposed(Widget widget, Runnable task) {
    if (!isNullOrDisposed(widget)) {
      task.run();
    }
  }

  // ---- disposal ----

  public static boolean isDisposed(Widget widget) {
    // Same test as isNullOrDisposed; null counts as disposed.
    return widget == null || widget.isDisposed();
  }

  public static boolean isNullOrDisposed(Widget widget) {
    return widget == null || widget.isDisposed();
  }

  public static boolean anyDisposed(Widget first, Widget second) {
    return isDisposed(first) || isDisposed(second);
  }

  public static boolean isImageDisposed(Image image) {
    return image == null || image.isDisposed();
  }

  /** A control is in use while the keyboard focus is inside it. */
  public static boolean isInUse(Control control) {
    if (isNullOrDisposed(control)) {
      return false;
    }
    // Walks up from the focused control through its parents; a null focus control means not in
    // use.
    for (Control c = control.getDisplay().getFocusControl(); c != null; c = c.getParent()) {
      if (c == control) {
        return true;
      }
    }
    return false;
  }

  public static Shell findShell(Control control) {
    return isNullOrDisposed(control) ? null : control.getShell();
  }

  // ---- scaling ----

  public static double scaleX() {
    // 96 DPI counts as scale 1: at 144 DPI this gives 1.5, and scaleX(10) gives 15.
    return getDisplay().getDPI().x / 96.0;
  }

  public static double scaleY() {
    return getDisplay().getDPI().y / 96.0;
  }

  public static int scaleX(int pixels) {
    return (int) Math.round(pixels * scaleX());
  }

  public static int scaleY(int pixels) {
    return (int) Math.round(pixels * scaleY());
  }

  /**
   * Uses the horizontal factor for both axes.
   */
  public static int scale(int pixels) {
    return scaleX(pixels);
  }

  /** Scaled line width, never thinner than one pixel. */
  public static int scaleLineWidth(int width) {
    // A width that scales to 0, such as 0 itself, is still drawn one pixel wide.
    return Math.max(1, scale(width));
  }

  // ---- painting ----

  public static void drawBorder(GC gc, Control control, Color color) {
    drawBorder(gc, control, color, true, true, true, true);
  }

  /** Draws the chosen edges of the control's area. */
  public static void drawBorder(GC gc, Control control, Color color,
      boolean top, boolean bottom, boolean left, boolean right) {
    Point size = control.getSize();
    // The area is in the control's own coordinates, starting at 0,0.
    Rectangle area = new Rectangle(0, 0, size.x, size.y);
    // The last pixel column and row lie at size minus one: a 100 × 20 control has its right edge
    // at x 99 and its bottom at y 19.
    int x2 = area.x + area.width - 1;
    int y2 = area.y + area.height - 1;
    gc.setForeground(color);
    if (top) gc.drawLine(area.x, area.y, x2, area.y);
    if (bottom) gc.drawLine(area.x, y2, x2, y2);
    if (left) gc.drawLine(area.x, area.y, area.x, y2);
    if (right) gc.drawLine(x2, area.y, x2, y2);
  }

  public static void drawBorderSides(GC gc, Control control, Color color,
      boolean top, boolean bottom, boolean left, boolean right) {
    drawBorder(gc, control, color, top, bottom, left, right);
  }

  public static void refresh(Control control) {
    if (!isNullOrDisposed(control)) {
      control.redraw();
      // update() paints the redrawn area at once instead of waiting for the next pass of the event
      // loop.
      control.update();
    }
  }

  public static void refreshPaint(Composite composite) {
    if (!isNullOrDisposed(composite)) {
      // With true, true every descendant is laid out again, not only the direct children.
      composite.layout(true, true);
      composite.redraw();
    }
  }

  /** Lays the panel out again once all its children are in place. */
  public static void finishPanel(Composite panel) {
    panel.layout(true, true);
  }

  /** The control and all controls below it get the background. */
  public static void setBackgroundDeep(Control control, Color color) {
    // Recurses through every descendant present now; controls added later keep their own
    // background.
    control.setBackground(color);
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        setBackgroundDeep(child, color);
      }
    }
  }

  /** Children draw on the composite's own background. */
  public static void styleComposite(Composite composite) {
    // INHERIT_FORCE makes every descendant show the composite's background, including controls
    // that would otherwise keep their default one.
    composite.setBackgroundMode(SWT.INHERIT_FORCE);
  }

  public static void setBoldFont(Control control) {
    FontData[] data = control.getFont().getFontData();
    for (FontData d : data) {
      d.setStyle(d.getStyle() | SWT.BOLD);
    }
    // Each call makes a new Font; it is freed when the control is disposed, since SWT fonts hold
    // system resources.
    Font bold = new Font(control.getDisplay(), data);
    control.setFont(bold);
    control.addDisposeListener(e -> bold.dispose());
  }

  public static void decorateLink(Link link) {
    link.setCursor(link.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
  }

  /** Hides the control and frees its place in a grid layout. */
  public static void hide(Control control) {
    control.setVisible(false);
    Object data = control.getLayoutData();
    // Existing GridData is changed in place; other kinds of layout data are left alone, so only
    // the control is hidden.
    if (data instanceof GridData) {
      ((GridData) data).exclude = true;
    } else if (data == null) {
      // With no layout data yet, a new GridData is set only to carry exclude.
      GridData gridData = new GridData();
      gridData.exclude = true;
      control.setLayoutData(gridData);
    }
  }

  // ---- small building blocks ----

  /** An empty control taking the given width in the tool bar. */
  public static Control createSpacer(ToolBar toolBar, int width) {
    ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
    Label spacer = new Label(toolBar, SWT.NONE);
    item.setControl(spacer);
    // The separator's width sets the spacer's width; the label itself shows nothing.
    item.setWidth(width);
    return spacer;
  }

  /** A horizontal line spanning {@code span} cells of a grid, moved by {@code indent}. */
  public static Label addSeparator(Composite parent, Point span, Point indent) {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    // Fills the cell width, grabs spare horizontal space, and spans span.x columns and span.y
    // rows.
    GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, span.x, span.y);
    data.horizontalIndent = indent.x;
    data.verticalIndent = indent.y;
    separator.setLayoutData(data);
    return separator;
  }

  /** A tool bar holding one help item whose tooltip shows the note, wrapped to about the given width. */
  public static ToolBar createNoteToolBar(Composite parent, String note, int width) {
    ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
    addHelpItem(toolBar, note, width);
    return toolBar;
  }

  public static void setHelpTooltip(Composite parent, String text) {
    // Default wrap width is 300 pixels.
    setHelpTooltip(parent, text, 300);
  }

  /**
   * Adds a help item with the text as its tooltip: to the tool bar itself, or else to a new tool
   * bar in the composite.
   */
  public static void setHelpTooltip(Composite parent, String text, int width) {
    if (parent instanceof ToolBar) {
      addHelpItem((ToolBar) parent, text, width);
    } else {
      createNoteToolBar(parent, text, width);
    }
  }

  public static void addHint(Composite parent, String text) {
    setHelpTooltip(parent, text);
  }

  private static ToolItem addHelpItem(ToolBar toolBar, String text, int width) {
    ToolItem item = new ToolItem(toolBar, SWT.PUSH);
    item.setText("?");
    // The GC is disposed in finally, so it is freed even when reading the metrics fails.
    GC gc = new GC(toolBar);
    int charWidth;
    try {
      // Rounded up and kept at least 1, so the division below never divides by zero.
      charWidth = Math.max(1, (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth()));
    } finally {
      gc.dispose();
    }
    StringBuilder wrapped = new StringBuilder();
    // \R matches any line break, and limit -1 keeps empty lines, trailing ones included.
    for (String line : text.split("\\R", -1)) {
      if (wrapped.length() > 0) wrapped.append('\n');
      // The wrap column is width divided by character width, but at least 10: width 300 and
      // character width 7 give 42 columns. Long words are not broken.
      wrapped.append(WordUtils.wrap(line, Math.max(10, width / charWidth), "\n", false));
    }
    item.setToolTipText(wrapped.toString());
    return item;
  }

  public static void popUp(Menu menu) {
    menu.setVisible(true);
  }

  /** Shows the document as indented JSON in a read-only window over the shell. */
  public static void showDocument(Shell parent, Document document) {
    Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
    shell.setText("JSON");
    shell.setLayout(new FillLayout());
    Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
    text.setText(document.toJson(JsonWriterSettings.builder().indent(true).build()));
    // The size is scaled so the window keeps its proportions at any DPI: 500 × 400 at 96 DPI, 750
    // × 600 at 144.
    shell.setSize(scaleX(500), scaleY(400));
    shell.open();
  }
}
