/*
 * Holds the shared widget factories as constants, several of which are aliases of one instance:
 * DEFAULT has four, TEXT two and PASSWORD one. create only forwards to createWidget, which each
 * subclass implements. buildTable and buildTree let subclasses turn boolean options into SWT style
 * bits, construct the widget, then set lines and headers.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Base of the widget factories: each subclass creates one kind of widget in {@link #createWidget},
 * and callers reach the shared instances below and cast the result of {@link #create}.
 */
public abstract class ToolBarFactory {

  /** Flat tool bars. */
  public static final ToolBarFactory DEFAULT = new ToolBarCreator(SWT.FLAT);
  /**
   * INSTANCE, TOOLBAR, TOOL_BAR and FLAT are the same object as DEFAULT, so == treats them as one
   * factory.
   */
  public static final ToolBarFactory INSTANCE = DEFAULT;
  public static final ToolBarFactory TOOLBAR = DEFAULT;
  public static final ToolBarFactory TOOL_BAR = DEFAULT;
  public static final ToolBarFactory FLAT = DEFAULT;
  /** Tool bars that show the text of their items to the right of the image. */
  public static final ToolBarFactory PLAIN = new ToolBarCreator(SWT.FLAT | SWT.RIGHT);

  /** Bordered text fields. */
  public static final ToolBarFactory TEXT = new ProtectedTextFactory();
  /**
   * TEXT_FIELD and textFactory are the same object as TEXT.
   */
  public static final ToolBarFactory TEXT_FIELD = TEXT;
  public static final ToolBarFactory textFactory = TEXT;
  /**
   * PASSWORD_TEXT is the same object as PASSWORD.
   */
  public static final ToolBarFactory PASSWORD = new PasswordTextFactory();
  public static final ToolBarFactory PASSWORD_TEXT = PASSWORD;
  public static final ToolBarFactory COMBO = new ComboFactory();
  public static final ToolBarFactory TREE = new PlainTreeFactory();

  public abstract Widget createWidget(Composite parent);

  /**
   * Adds nothing to createWidget; what a caller casts the result to depends on which constant it
   * used.
   */
  public Widget create(Composite parent) {
    return createWidget(parent);
  }

  protected Table buildTable(Composite parent, boolean border, boolean fullSelection, boolean multi,
      boolean linesVisible, boolean headerVisible, boolean virtual, boolean check) {
    // Both scroll bars are always on, and exactly one of MULTI or SINGLE is set. E.g. border and
    // check true, multi false gives H_SCROLL|V_SCROLL|SINGLE|BORDER|CHECK.
    int style = SWT.H_SCROLL | SWT.V_SCROLL | (multi ? SWT.MULTI : SWT.SINGLE);
    if (border) style |= SWT.BORDER;
    if (fullSelection) style |= SWT.FULL_SELECTION;
    // VIRTUAL and CHECK have to be in the style at construction, since SWT styles are fixed then.
    if (virtual) style |= SWT.VIRTUAL;
    if (check) style |= SWT.CHECK;
    Table table = new Table(parent, style);
    table.setLinesVisible(linesVisible);
    table.setHeaderVisible(headerVisible);
    return table;
  }

  protected Tree buildTree(Composite parent, boolean border, boolean check, boolean linesVisible,
      boolean headerVisible, boolean fullSelection, boolean hScroll, boolean vScroll) {
    // Unlike buildTable, trees are always single-selection and get scroll bars only when asked.
    int style = SWT.SINGLE;
    if (border) style |= SWT.BORDER;
    if (check) style |= SWT.CHECK;
    if (fullSelection) style |= SWT.FULL_SELECTION;
    if (hScroll) style |= SWT.H_SCROLL;
    if (vScroll) style |= SWT.V_SCROLL;
    Tree tree = new Tree(parent, style);
    tree.setLinesVisible(linesVisible);
    tree.setHeaderVisible(headerVisible);
    return tree;
  }

  /**
   * Backs DEFAULT and PLAIN: keeps the style bits and makes a new ToolBar with them on each call.
   */
  private static final class ToolBarCreator extends ToolBarFactory {
    private final int style;

    ToolBarCreator(int style) {
      this.style = style;
    }

    @Override
    public Widget createWidget(Composite parent) {
      return new ToolBar(parent, style);
    }
  }
}
