/*
 * Builds a panel of a tool bar, a document table and a footer, then fills the table from a
 * background read. reload fetches through the context off the UI thread and hands the result to
 * setDocuments on the display thread. setDocuments rebuilds the columns on each call. explain runs
 * the view's query as an explain command and opens the plan as a diagram in a separate window.
 * createContents must run before reload or setDocuments, because it creates the viewer they use.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionInfo;
import t3.utils.FeatureSwitches;
import t3.utils.ad.options.ViewType;
import t3.utils.connection.ConnectionCommons;
import t3.utils.export.ExportFormat;

/**
 * Shows the documents of a DocsViewContext: a tool bar, a table with one row per document, and a
 * footer. In the table view each top-level field of the first document is a column; the other
 * views show each document as one line of JSON. createContents() builds the parts, so subclasses
 * can set their own fields first.
 */
public class DocsViewPanel extends Composite {

    /**
     * Default settings, used both for nested field values and for whole documents.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().build();

    protected final DocsViewContext context;
    protected final ConnectionCommons connectionCommons;
    protected final ConnectionInfo connectionInfo;
    protected final ViewType viewType;
    protected final FeatureSwitches featureSwitches;

    /**
     * These widget fields stay null until createContents runs.
     */
    protected ToolBar toolBar;
    protected ToolItem refreshItem;
    protected final List<Control> toolBarControls = new ArrayList<>();
    protected TableViewer viewer;
    /**
     * Starts empty, so getDocuments never returns null before the first load.
     */
    private List<Document> documents = new ArrayList<>();

    public DocsViewPanel(Composite parent, DocsViewContext context, ConnectionCommons connectionCommons, ConnectionInfo connectionInfo, ViewType viewType, FeatureSwitches featureSwitches) {
        super(parent, SWT.NONE);
        this.context = context;
        this.connectionCommons = connectionCommons;
        this.connectionInfo = connectionInfo;
        this.viewType = viewType;
        this.featureSwitches = featureSwitches;
        // A single-column grid stacks the children in creation order: tool bar, table, footer.
        setLayout(new GridLayout(1, false));
    }

    public void createContents() {
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        createToolItems();
        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTable().setHeaderVisible(true);
        // Only the table grabs the spare space in both directions; the footer keeps its natural
        // height.
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // With this provider, each element of the input list becomes one table row.
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        Composite footer = new Composite(this, SWT.NONE);
        footer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        footer.setLayout(new GridLayout(1, false));
        // createFooter does nothing here, so a plain panel shows an empty footer.
        createFooter(footer);
    }

    protected void createToolItems() {
        ToolItem exportItem = new ToolItem(toolBar, SWT.PUSH);
        exportItem.setText("Export");
        exportItem.setToolTipText("Export results");
        exportItem.addListener(SWT.Selection, e -> export(ExportFormat.JSON));
        ToolItem explainItem = new ToolItem(toolBar, SWT.PUSH);
        explainItem.setText("Explain");
        explainItem.setToolTipText("Visual explain of the query");
        explainItem.addListener(SWT.Selection, e -> explain());
    }

    /** Draws the plan of the view's query in a window of its own, when the licence holds the view's feature. */
    public void explain() {
        // When the check returns false, no command is sent and no window opens.
        if (!t3.utils.LicenseManager.checkFeature(getShell(), featureSwitches)) {
            return;
        }
        Document plan;
        try {
            // The find uses the same collection and limit as the view. executionStats verbosity
            // makes the server include nReturned and execution times, which PlanNode reads.
            plan = connectionInfo.getDatabase(context.getDatabase()).runCommand(new Document("explain",
                    new Document("find", context.getCollection()).append("limit", context.getLimit())).append("verbosity", "executionStats"));
        } catch (com.mongodb.MongoCommandException e) {
            // the server's ok: 0 answer, drawn as the failure
            plan = Document.parse(e.getResponse().toJson());
        }
        // The window is a child of the panel's shell, with the usual title bar and border.
        org.eclipse.swt.widgets.Shell window = new org.eclipse.swt.widgets.Shell(getShell(), SWT.SHELL_TRIM);
        window.setText("Explain " + context.getDatabase() + "." + context.getCollection());
        window.setLayout(new GridLayout());
        t3.utils.explain.diagram.DiagramContext diagram = new t3.utils.explain.diagram.DiagramContext(new t3.utils.explain.QueryResult(plan));
        new t3.utils.explain.view.ExplainFigureFactory(diagram);
        diagram.draw(window);
        // Size is set before open so the window first appears at 700 by 500.
        window.setSize(700, 500);
        window.open();
    }

    protected void createFooter(Composite composite) {
    }

    public void export(ExportFormat format) {
    }

    public DocsViewContext getContext() {
        return context;
    }

    public TableViewer getViewer() {
        return viewer;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    /** Reads the documents in the background and shows them; failures show as the only row. */
    public void reload(Runnable onShown) {
        // The fetch contacts the server, so it runs in the background; the table may only be
        // changed on the display thread, hence the asyncExec below.
        connectionCommons.runInBackground("load documents", () -> {
            List<Document> loaded;
            try {
                loaded = context.fetch(connectionInfo);
            } catch (RuntimeException e) {
                Logger.warn(e, "Loading {}.{} failed", context.getDatabase(), context.getCollection());
                // A failure becomes one document {error: message}; a null message shows as "null".
                // In the table view this yields a single "error" column.
                loaded = List.of(new Document("error", String.valueOf(e.getMessage())));
            }
            // loaded is assigned on two paths, so the lambda below needs this effectively final
            // copy.
            List<Document> shown = loaded;
            getDisplay().asyncExec(() -> {
                // The panel may be closed before the read ends; then the table is left alone and
                // onShown is not run.
                if (!isDisposed()) {
                    setDocuments(shown);
                    onShown.run();
                }
            });
        });
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
        // Columns from the previous load are removed, so each call starts from a bare table.
        for (org.eclipse.swt.widgets.TableColumn column : viewer.getTable().getColumns()) {
            column.dispose();
        }
        // Columns come only from the first document's keys. For [{a:1,b:{c:2}},{a:3,d:4}] the
        // columns are a and b; the second row shows 3 and "null", and d is not shown.
        if (viewType == ViewType.TABLE_VIEW && !documents.isEmpty()) {
            for (String key : documents.get(0).keySet()) {
                column(key, doc -> {
                    Object value = ((Document) doc).get(key);
                    // Nested documents are shown as JSON and other values through String.valueOf,
                    // so a missing key reads "null".
                    return value instanceof Document ? ((Document) value).toJson(JSON) : String.valueOf(value);
                });
            }
        } else {
            // Non-table views and empty results get one column titled with the collection name.
            // Each row holds the whole document as JSON, and an empty list shows only this header.
            column(context.getCollection(), doc -> ((Document) doc).toJson(JSON));
        }
        viewer.setInput(documents);
        // Packing runs after setInput, so the widths fit both the rows and the headers.
        for (org.eclipse.swt.widgets.TableColumn column : viewer.getTable().getColumns()) {
            column.pack();
        }
    }

    private void column(String title, java.util.function.Function<Object, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Every row is a Document, because the table's input is the documents list.
                return text.apply(element);
            }
        });
    }
}
