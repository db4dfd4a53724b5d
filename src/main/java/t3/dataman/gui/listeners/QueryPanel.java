/*
 * A collection tab that shows up to PAGE_SIZE documents of one database and collection in a
 * RefreshToolBar documents view, with a count in a footer. The constructor builds the view, then
 * two context menus on its table; each right-click picks one by whether the pointer is over a row,
 * and ContextMenuPopulator fills it through the MenuHost methods here. refresh shows "Loading..."
 * and puts the count in the footer when the reload's callback runs. refresh needs countLabel,
 * which exists only once createResultFooter has run.
 */
package t3.dataman.gui.listeners;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

import app.utils.connman.ConnectionInfo;
import t3.dataman.gui.AppWindow;
import t3.dataman.gui.editors.Refreshable;
import t3.utils.ClipboardUtils;
import t3.utils.FeatureSwitches;
import t3.utils.ad.options.ViewType;
import t3.utils.connection.ConnectionCommons;
import t3.utils.docsview.DocsViewContext;
import t3.utils.export.ExportFormat;
import t3.utils.gui.MenuBuilder;
import t3.utils.widgets.tabs.AiHelperPanel;
import t3.utils.widgets.tabs.TabHost;

/**
 * The collection tab: the documents of one collection in a documents view with Refresh and
 * Export, a context menu, and a footer with the document count.
 */
public class QueryPanel extends AiHelperPanel implements Refreshable, MenuHost {

    /** The maximum number of documents a collection tab reads. */
    static final int PAGE_SIZE = 50;

    final TabHost tabs;
    private final ConnectionInfo connection;
    private final RefreshToolBar docs;
    private Label countLabel;

    public QueryPanel(TabHost tabs, ConnectionInfo connection, String database, String collection, AppWindow window) {
        super(tabs, SWT.NONE);
        this.tabs = tabs;
        this.connection = connection;
        setLayout(new GridLayout(1, false));
        // The panel is both parent and owner of the tool bar; the context caps reads at PAGE_SIZE
        // and the view opens as JSON.
        docs = new RefreshToolBar(this, this, new DocsViewContext(database, collection, PAGE_SIZE),
                new ConnectionCommons(connection.getName()), connection, ViewType.JSON_VIEW,
                FeatureSwitches.VISUAL_EXPLAIN, window);
        docs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The viewer exists only after createContents, so the menus are built after it.
        docs.createContents();
        Table table = docs.getViewer().getTable();
        Menu onDocument = new Menu(table);
        Menu elsewhere = new Menu(table);
        // The flag tells the populator whether the menu opened on a document.
        onDocument.addMenuListener(new ContextMenuPopulator(this, onDocument, true));
        elsewhere.addMenuListener(new ContextMenuPopulator(this, elsewhere, false));
        // The content items and actions come only when the menu opens on a document.
        table.addListener(SWT.MenuDetect, e -> table.setMenu(table.getItem(table.toControl(e.x, e.y)) != null ? onDocument : elsewhere));
        // Both menus belong to the shell: the panel disposes them, or they would hold it after its tab closes.
        addDisposeListener(e -> {
            onDocument.dispose();
            elsewhere.dispose();
        });
        // First load, when the tab is created.
        refresh();
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public String getTitle() {
        // For example "shop.orders".
        return docs.getContext().getDatabase() + "." + docs.getContext().getCollection();
    }

    /** The documents shown. */
    public List<Document> getDocuments() {
        return docs.getDocuments();
    }

    public t3.utils.docsview.DocsViewPanel getDocsView() {
        return docs;
    }

    @Override
    public void refresh() {
        // Stays until the reload's callback replaces it.
        countLabel.setText("Loading...");
        docs.reload(() -> {
            // When the count equals PAGE_SIZE more documents may exist, so 50 reads "50
            // document(s) (first 50)" while 12 reads "12 document(s)".
            countLabel.setText(getDocuments().size() + " document(s)" + (getDocuments().size() == PAGE_SIZE ? " (first " + PAGE_SIZE + ")" : ""));
            // The text's width changes, so the footer is laid out again.
            countLabel.getParent().layout();
        });
    }

    /** Copy: the selected documents as JSON, one a line. */
    @Override
    public void addContentItems(Menu menu) {
        MenuBuilder.addItem("Copy", menu, e -> {
            StringBuilder text = new StringBuilder();
            // Each selected document becomes one JSON line ending in a newline; with no selection
            // an empty string is copied.
            for (Object document : docs.getViewer().getStructuredSelection().toList()) {
                text.append(((Document) document).toJson()).append('\n');
            }
            ClipboardUtils.copy(text.toString());
        });
    }

    @Override
    public void addContentActions(Menu menu) {
        // Export from this menu is always JSON.
        MenuBuilder.addItem("Export Results...", menu, e -> docs.export(ExportFormat.JSON));
        MenuBuilder.addItem("Explain", menu, e -> docs.explain());
    }

    @Override
    public void addCommonItems(Menu menu) {
        MenuBuilder.addItem("Refresh", menu, e -> refresh());
    }

    @Override
    public AppWindow getOwner() {
        return docs.window;
    }

    /**
     * Sets countLabel in the composite it is given.
     */
    void createResultFooter(Composite composite) {
        countLabel = new Label(composite, SWT.NONE);
        countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
