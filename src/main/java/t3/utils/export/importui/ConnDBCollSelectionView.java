/*
 * Builds a selection tree three levels deep from a list of connections: each connection, the
 * databases it lists and the collections of each database. The list must be given through
 * setConnections before createControl, since the tree is filled once when the control is made and
 * not again. getSelection reads the chosen item back up through its parents.
 */
package t3.utils.export.importui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.ConnectionInfo;
import t3.utils.parts.TabHost;
import t3.utils.parts.TabPane;

/**
 * Lets the user choose a collection: a tree of the open connections, their databases and their
 * collections.
 */
public class ConnDBCollSelectionView implements TabPane {
    final ConnDBCollSelectionComposite descriptor;
    /**
     * Holds its own copy of the elements passed to setConnections, so later changes to the
     * caller's list do not reach the tree.
     */
    final List<ConnectionInfo> connections = new ArrayList<>();
    Tree tree;

    public ConnDBCollSelectionView (final ConnDBCollSelectionComposite descriptor, final TabHost host) {
        this.descriptor = descriptor;
    }

    public void setConnections (final List<ConnectionInfo> connections) {
        this.connections.clear();
        this.connections.addAll(connections);
    }

    public Composite createControl (final Composite parent) {
        final Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
        tree = new Tree(control, SWT.BORDER | SWT.SINGLE);
        tree.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
        // Every database and collection name is fetched here, while the control is built, so the
        // tree shows them as they were at that moment.
        for (final ConnectionInfo connection : connections) {
            final TreeItem connectionItem = new TreeItem(tree, SWT.NONE);
            connectionItem.setText(String.valueOf(connection.getName()));
            // Only connection items carry data; getSelection takes the connection from here, while
            // database and collection come from item text.
            connectionItem.setData(connection);
            for (final String db : connection.listDatabaseNames()) {
                final TreeItem dbItem = new TreeItem(connectionItem, SWT.NONE);
                dbItem.setText(db);
                for (final String coll : connection.getDatabase(db).listCollectionNames()) {
                    new TreeItem(dbItem, SWT.NONE).setText(coll);
                }
            }
        }
        return control;
    }

    /**
     * The chosen collection as connection, database and collection name; null unless a
     * collection is selected.
     */
    public Object[] getSelection () {
        // A collection item is the only kind with both a parent and a grandparent, so a selected
        // connection or database gives null. This needs createControl first, because tree is set
        // there.
        if (tree.getSelectionCount() == 0 || tree.getSelection()[0].getParentItem() == null
            || tree.getSelection()[0].getParentItem().getParentItem() == null) {
            return null;
        }
        final TreeItem collection = tree.getSelection()[0];
        final TreeItem database = collection.getParentItem();
        return new Object[] { database.getParentItem().getData(), database.getText(), collection.getText() };
    }
}
