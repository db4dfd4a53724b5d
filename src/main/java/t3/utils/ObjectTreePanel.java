/*
 * Builds a panel holding a single-column JFace tree viewer that fills it, with a themed
 * background, rows three text lines tall and helpers for selecting entries. The constructor calls
 * createControls, which creates the tree, viewer, column and providers; only after that is the
 * tree background set, so treeViewer must exist when createControls returns. selectItemAt and
 * selectFirst read a top-level item's data and pass a TreeEntry to setSelectedEntry, which
 * refreshes and selects it with redraw suspended. Any other case clears the selection.
 */
package t3.utils;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.tree.DelegatingLabelProvider;

public class ObjectTreePanel extends Composite {

	protected TreeViewer treeViewer;
	protected TreeColumnLayout columnLayout;
	protected TreeViewerColumn typeColumn;
	protected int padding = PaintUtil.scale(5);
	protected int indent = 0;
	/**
	 * On Mac the inset is scale(5) alone; elsewhere scale(2) is added to it.
	 */
	protected int inset = PaintUtil.scale(5) + (Platform.isMac() ? 0 : PaintUtil.scale(2));

	public ObjectTreePanel(Composite parent) {
		// Off Mac the native SWT.BORDER draws the frame; on Mac the paint listener in
		// createControls draws it instead.
		super(parent, Platform.isMac() ? SWT.NONE : SWT.BORDER);
		this.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		// The 1,1 margins keep the inner composite off the panel edges, so the Mac border painted
		// on this composite stays visible.
		this.setLayout(GridLayoutBuilder.create().margins(1, 1).build());
		createControls();
		treeViewer.getTree().setBackground(ThemeManager.INSTANCE.isThemingEnabled() ? Theme.getColor("primary-background") :
				Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}

	protected void createControls() {
		// TreeColumnLayout must be set on a composite whose only child is the tree, hence this
		// extra inner composite.
		Composite inner = new Composite(this, SWT.NONE);
		inner.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		columnLayout = new TreeColumnLayout();
		inner.setLayout(columnLayout);
		Tree tree = (Tree) ToolBarFactory.TREE.create(inner);
		tree.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		if (Platform.isMac()) {
			int lineWidth = PaintUtil.scaleLineWidth(1);
			Color lineColor = ThemeManager.INSTANCE.isDark() ?
					ColorUtil.rgb(86, 86, 86) : ColorUtil.rgb(197, 197, 197);
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Rectangle bounds = ObjectTreePanel.this.getClientArea();
					e.gc.setForeground(lineColor);
					// Subtracting the line width keeps the right and bottom edges inside the
					// client area: for a 200 by 100 area and width 1 the rectangle spans 199 by
					// 99, ending on pixels 199 and 99.
					e.gc.drawRectangle(bounds.x, bounds.y,
							bounds.width - lineWidth, bounds.height - lineWidth);
				}
			});
		}

		installRowHeightListener(tree);

		treeViewer = new TreeViewer(tree);
		// Hash lookup finds items by the element's equals and hashCode, which setSelection relies
		// on to locate the item of a TreeEntry.
		treeViewer.setUseHashlookup(true);
		// Level 2 expands the top-level elements and their children when input is set.
		treeViewer.setAutoExpandLevel(2);
		// no-op MeasureItem listener on the viewer's control
		treeViewer.getControl().addListener(SWT.MeasureItem, event -> {
		});
		// Clearing the FOCUSED bit stops the platform from drawing its focus marker on the focused
		// item.
		treeViewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);
		treeViewer.getTree().setToolTipText("");

		typeColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Weight 1 on the only column gives it the whole width.
		columnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(1));
		typeColumn.getColumn().setText("Type");
		typeColumn.setLabelProvider(new ObjectTreeLabelProvider(this, new DelegatingLabelProvider(new ColumnLabelProvider())));

		treeViewer.setContentProvider(new ObjectTreeContentProvider(this));
		tree.setHeaderVisible(false);
	}

	protected Color getItemForeground(Object input) {
		return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	protected Color getItemBackground(Object input) {
		return ColorUtil.listBackground();
	}

	protected Font getItemFont(Object input) {
		// subclasses to override
		return null;
	}

	private void installRowHeightListener(Tree tree) {
		// Each row is three font lines tall, for example 45 for a 15-pixel font, and as wide as
		// the tree's client area.
		tree.addListener(SWT.MeasureItem, event -> {
			int width = tree.getClientArea().width;
			event.height = event.gc.getFontMetrics().getHeight() * 3;
			event.width = width;
		});
	}

	public void setSelectedEntry(TreeEntry selected) {
		// Refreshing first lets the viewer build items for the current content before selecting.
		// Redraw stays off while reveal expands and scrolls, and the finally block turns it back
		// on even if selection throws.
		treeViewer.refresh();
		treeViewer.getTree().setRedraw(false);
		try {
			treeViewer.setSelection(new StructuredSelection(selected), true /* reveal */);
		}
		finally {
			treeViewer.getTree().setRedraw(true);
		}

	}

	/**
	 * The index counts top-level items. Only an empty tree is checked, so an index outside 0 to
	 * count minus 1 makes getItem throw.
	 */
	public void selectItemAt(int index) {
		if (treeViewer.getTree().getItemCount() <= 0) {
			clearSelection();
			return;
		}
		TreeItem item = treeViewer.getTree().getItem(index);
		if (PaintUtil.isNullOrDisposed(item)) {
			clearSelection();
			return;
		}
		var value = item.getData();
		// Data that is null or not a TreeEntry clears the selection instead.
		if (value instanceof TreeEntry) {
			setSelectedEntry((TreeEntry) value);
		}
		else {
			clearSelection();
		}
	}

	/**
	 * Same steps as selectItemAt(0).
	 */
	public void selectFirst() {
		if (treeViewer.getTree().getItemCount() <= 0) {
			clearSelection();
			return;
		}
		TreeItem item = treeViewer.getTree().getItem(0);
		if (PaintUtil.isNullOrDisposed(item)) {
			clearSelection();
			return;
		}
		var value = item.getData();
		if (value instanceof TreeEntry) {
			setSelectedEntry((TreeEntry) value);
		}
		else {
			clearSelection();
		}
	}

	public void clearSelection() {
		// Setting the empty selection notifies listeners added through addSelectionListener;
		// refresh then updates the items.
		treeViewer.setSelection(StructuredSelection.EMPTY);
		treeViewer.refresh();
	}

	public void addSelectionListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	public TreeViewer getViewer() {
		return treeViewer;
	}
}
