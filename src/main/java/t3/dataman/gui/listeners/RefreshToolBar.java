/*
 * Extends the documents view panel in three ways: it puts a Refresh button ahead of the inherited
 * tool items, sends exports to the application window, and has the owning QueryPanel build the
 * footer. In createToolItems it adds the refresh button and a spacer, lets the superclass add its
 * own items, then registers automation names for every item that has text.
 */
package t3.dataman.gui.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.connman.ConnectionInfo;
import t3.utils.accessibility.ToolItemNameRegistry;
import t3.utils.docsview.DocsViewPanel;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;
import t3.utils.widgets.PaintUtil;
import t3.utils.ad.options.ViewType;

class RefreshToolBar extends DocsViewPanel {
    final t3.dataman.gui.AppWindow window;
    final QueryPanel owner;

    RefreshToolBar(QueryPanel owner, Composite parent, t3.utils.docsview.DocsViewContext context, t3.utils.connection.ConnectionCommons connectionCommons, ConnectionInfo connectionInfo, ViewType viewType, t3.utils.FeatureSwitches featureSwitches, t3.dataman.gui.AppWindow appWindow) {

        super(parent, context, connectionCommons, connectionInfo, viewType, featureSwitches);
        // The superclass constructor calls no overridden method; the footer and tool items are
        // made by createContents(), after owner and window are set.
        this.owner = owner;
        window = appWindow;
    }

    @Override
    public void export(t3.utils.export.ExportFormat format) {
        // Export always goes through the window, whatever format is requested.
        window.exportResults();
    }

    @Override
    protected void createFooter(Composite composite) {
        owner.createResultFooter(composite);
    }

    @Override
    protected void createToolItems() {
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(ImageLoader.getImage(ImageName.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshItemListener(this));
        // The spacer is tracked in toolBarControls and separates Refresh from the items the
        // superclass adds next.
        toolBarControls.add(PaintUtil.createSpacer(toolBar, 8));

        super.createToolItems();
        // Names for UI automation: Refresh and the inherited items, by their text (not the spacer).
        ToolItemNameRegistry names = new ToolItemNameRegistry(toolBar);
        for (ToolItem item : toolBar.getItems()) {
            // The Refresh name is fixed because that item was given only an image and tooltip. For
            // example, an item with text Find is named COLLECTION_TAB_FIND_BUTTON.
            String text = item == refreshItem ? "Refresh" : item.getText();
            if (!text.isEmpty()) {
                names.putItemName(item, "COLLECTION_TAB_" + text.toUpperCase() + "_BUTTON");
            }
        }
    }
}
