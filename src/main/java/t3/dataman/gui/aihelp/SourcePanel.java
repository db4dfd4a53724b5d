/*
 * Keeps the list of collections the AI Helper works on, shows it as "database > a, b", and lets
 * the user tick or untick the collections of that database in a pop-up menu. Each tick goes
 * through toggle, which updates the list, refreshes the label and calls onSource; every refresh
 * also calls onState. New entries take the first entry's database, so all entries share it.
 */
package t3.dataman.gui.aihelp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.connman.ConnectionInfo;
import t3.utils.export.Described;
import t3.utils.export.source.ExportConnection;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The collections the AI Helper works on: all in the database of the editor's source. "Change"
 * lists the database's collections to tick or untick; at least one stays chosen.
 */
public class SourcePanel extends Composite {

	private final List<ExportConnection> exportConnections = new ArrayList<>();
	private final Runnable onState;
	private final Runnable onSource;
	private final Label sourceLabel;
	private ConnectionInfo connection;
	private UUID conversationId;

	public SourcePanel(Composite parent, Object caller, ConnectionInfo connection, Runnable onState, Runnable onSource) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.onState = onState;
		this.onSource = onSource;
		setLayout(GridLayoutBuilder.compact().numColumns(2).build());
		sourceLabel = new Label(this, SWT.WRAP);
		sourceLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		Link change = new Link(this, SWT.NONE);
		change.setText("<a>Change</a>");
		change.addListener(SWT.Selection, e -> chooseCollections(change));
		// refreshSource runs here as well, so onState is called before the constructor returns.
		refreshSource();
	}

	private void chooseCollections(Link anchor) {
		// With no connection or no chosen collection there is no database to list, so the link
		// does nothing.
		if (connection == null || exportConnections.isEmpty()) {
			return;
		}
		String database = exportConnections.get(0).getDatabase();
		List<String> chosen = exportConnections.stream().map(ExportConnection::getCollection).toList();
		Menu menu = new Menu(anchor);
		for (String name : connection.getDatabase(database).listCollectionNames()) {
			MenuItem item = new MenuItem(menu, SWT.CHECK);
			item.setText(name);
			// Collections that are already chosen start ticked.
			item.setSelection(chosen.contains(name));
			item.addListener(SWT.Selection, e -> toggle(database, name));
		}
		menu.setVisible(true);
	}

	private void toggle(String database, String collection) {
		// Removal is tried only while more than one entry exists, so the last collection cannot be
		// unticked: with only "a" chosen, toggling "a" neither removes nor re-adds it. removeIf
		// drops every entry with that name.
		boolean removed = exportConnections.size() > 1 && exportConnections.removeIf(c -> c.getCollection().equals(collection));
		if (!removed && exportConnections.stream().noneMatch(c -> c.getCollection().equals(collection))) {
			// An unchosen collection is added with the current conversation id and the shared
			// database.
			exportConnections.add(new ExportConnection(conversationId, database, collection));
		}
		refreshSource();
		onSource.run();
	}

	public void setConversationId(UUID conversationId) {
		this.conversationId = conversationId;
	}

	public List<ExportConnection> getExportConnections() {
		// Returns the live list; changes made through it show in the label only after
		// refreshSource.
		return exportConnections;
	}

	public void setConnection(ConnectionInfo connection) {
		this.connection = connection;
	}

	public void setSource(ConnectionInfo connection, String database, String collection) {
		this.connection = connection;
		refreshSource();
	}

	public void refreshSource() {
		Described source = getDescription();
		// For entries a and b in database db, the label reads "db > a, b".
		sourceLabel.setText(exportConnections.isEmpty() ? "No collection chosen"
				: source.getDatabaseName() + " > " + source.getCollectionName());
		layout(true, true);
		onState.run();
	}

	public Described getDescription() {
		String connectionName = connection != null ? connection.getName() : null;
		String database = exportConnections.isEmpty() ? null : exportConnections.get(0).getDatabase();
		String collections = exportConnections.isEmpty() ? null
				: exportConnections.stream().map(ExportConnection::getCollection).collect(Collectors.joining(", "));
		// The values are captured when this method is called, so the returned object does not
		// follow later changes to the list.
		return new Described() {
			@Override
			public String getConnectionName() {
				return connectionName;
			}

			@Override
			public String getDatabaseName() {
				return database;
			}

			@Override
			public String getCollectionName() {
				return collections;
			}
		};
	}
}
