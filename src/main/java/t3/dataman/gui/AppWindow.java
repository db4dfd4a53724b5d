package t3.dataman.gui;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** The program's main window: it holds the shell that every part of the program is joined to. */
public class AppWindow {

  private static AppWindow instance;

  private final Display display;
  private final Shell shell;
  private app.utils.connman.ConnectionManager connectionManager;
  /** The banner strip above the editor area (low memory, ...). */
  private t3.dataman.gui.banner.BannerPanel bannerPanel;
  /** The editor area: IntelliShell, collection and script tabs. */
  private t3.utils.widgets.tabs.TabHost editorTabs;
  /** The editor tabs' names for UI automation, by tab text (put where a tab is made). */
  private final java.util.Map<String, String> tabNames = new java.util.HashMap<>();

  public AppWindow(Display display) {
    // The newest window becomes current. The dispose listener clears it only while it is still
    // this one, so an older window closing leaves a newer one in place.
    instance = this;
    this.display = display;
    shell = new Shell(display);
    // The shell must exist first, since the licence view writes its title.
    refreshLicenseView();
    shell.setLayout(new GridLayout(1, false));
    // This size is the fallback that restoreWindowState passes to loadSize on the first run.
    shell.setSize(1200, 800);
    createMenuBar();
    // Size, position and sash weights are saved when the window closes (size and position are
    // restored in open, a tab's sash weights when the tab is made).
    shell.addListener(org.eclipse.swt.SWT.Close, e -> saveWindowState());
    // A closed window is no longer the program's current window.
    shell.addDisposeListener(e -> {
      if (instance == this) {
        instance = null;
      }
      // The MCP servers the AI Helper started stop with the window.
      t3.dataman.gui.ai.McpClientRegistry.closeAll();
    });
    // The GridLayout has one column and places children in creation order, so the banner must be
    // made before the tabs to sit above them.
    bannerPanel = new t3.dataman.gui.banner.BannerPanel(shell, org.eclipse.swt.SWT.NONE);
    // The editor area: every editor, shell and collection tab opens as a tab of this folder.
    editorTabs = new t3.utils.widgets.tabs.TabHost(shell);
    editorTabs.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults().grab(true, true).build());
    // The map is passed by reference: names that the open methods put later are seen too.
    t3.utils.accessibility.AccessibilityUtil.addAccessibilityNameForTabs(editorTabs, tabNames);
    // An editor tab with unsaved changes asks before it closes.
    editorTabs.addCTabFolder2Listener(org.eclipse.swt.custom.CTabFolder2Listener.closeAdapter(e -> {
      if (((org.eclipse.swt.custom.CTabItem) e.item).getControl() instanceof t3.utils.EditorTab tab) {
        t3.utils.CloseState state = new t3.utils.CloseState();
        t3.utils.editor.EditorFileActions.promptToClose(tab, state);
        // Cancelling the prompt keeps the tab open.
        e.doit = !state.cancelled;
      }
    }));
  }

  public static AppWindow getInstance() {
    return instance;
  }

  public Shell getShell() {
    return shell;
  }

  /** Lays the window out again after a change it shows (e.g. a new quickstart item); any thread. */
  public void refresh() {
    // Runs later on the UI thread. The window may have closed meanwhile, hence the check.
    display.asyncExec(() -> {
      if (!shell.isDisposed()) {
        bannerPanel.refresh();
        shell.layout(true, true);
      }
    });
  }

  /** Help > Getting Started, and at start until onboarding is done: the tutorial page in a tab. */
  public void openTutorial(String origin) {
    try {
      t3.utils.tutorial.TutorialTab.open(editorTabs, origin);
      // The new tab is taken to be the selected one, so its text keys the name.
      tabNames.put(editorTabs.getSelection().getText(), "GETTING_STARTED_TAB");
    } catch (org.eclipse.swt.SWTError e) {
      // Without an embedded browser there is no tutorial; TutorialPage has logged why.
    }
  }

  /** The Connection Manager: the saved connections and the connections opened from it. */
  public app.utils.connman.ConnectionManager getConnectionManager() {
    // Made on first use and kept, so every caller shares one manager.
    if (connectionManager == null) {
      connectionManager = new app.utils.connman.ConnectionManager(shell);
    }
    return connectionManager;
  }

  public t3.utils.widgets.tabs.TabHost getEditorTabs() {
    return editorTabs;
  }

  /** The connection of the selected tab, else the one selected in the Connection Manager (opened); or null. */
  public app.utils.connman.ConnectionInfo getActiveContext() {
    // The selected tab's connection wins over the Connection Manager's selection.
    t3.utils.widgets.tabs.TabContext context = editorTabs.getTabContext();
    Object panel = context == null ? null : context.getTab().getPanel();
    if (panel instanceof t3.dataman.gui.intellishell.IntelliShellTarget target) {
      return target.getConnection();
    }
    if (panel instanceof t3.dataman.gui.listeners.QueryPanel query) {
      return query.getConnection();
    }
    org.eclipse.jface.viewers.TableViewer view = getConnectionManager().getView();
    if (view != null && !view.getTable().isDisposed()
        && view.getStructuredSelection().getFirstElement() instanceof app.utils.connman.ConnectionInfo2 saved) {
      return getConnectionManager().getConnection(saved.getId(), true);
    }
    return null;
  }

  /** What the context menus' sharing items act on: the active connection (see getActiveContext). */
  public SelectionModel getSelectionModel() {
    // The lambda calls getActiveContext on each use, so the items follow the current selection,
    // not the one when the model was made.
    return () -> {
      app.utils.connman.ConnectionInfo connection = getActiveContext();
      return connection == null ? null : new t3.dataman.gui.listeners.SelectedConnection(connection.getContext());
    };
  }

  /** A selection: the item selected now, or null. */
  public interface SelectionModel {
    Object getSelectedItem();
  }

  private app.utils.connman.ConnectionInfo requireConnection(String title) {
    app.utils.connman.ConnectionInfo connection = getActiveContext();
    if (connection == null) {
      // The user is told and the manager is opened, but null is still returned; every caller must
      // check it.
      org.eclipse.jface.dialogs.MessageDialog.openInformation(shell, title, "Select a connection in the Connection Manager first.");
      getConnectionManager().open();
    }
    return connection;
  }

  /** File > IntelliShell: a shell tab on the active connection. */
  public t3.dataman.gui.intellishell.IntelliShellTarget openIntelliShell(app.utils.connman.ConnectionInfo connection) {
    t3.dataman.gui.intellishell.IntelliShellTarget target = new t3.dataman.gui.intellishell.IntelliShellTarget(editorTabs, connection, null);
    // Keyed by tab text, so two tabs with the same text share one entry and the later put wins.
    tabNames.put(editorTabs.addTab(target.getTitle(), target).getItem().getText(), "INTELLISHELL_TAB");
    // This must come after addTab: the tab's sashes are found by their index among all the
    // window's sashes.
    restoreSashWeights(target);
    return target;
  }

  /**
   * Edit > AI Helper: the AI Helper of the selected IntelliShell tab, under its editor, on the
   * tab's connection and a database.collection the user names; its answers go into the editor.
   */
  public t3.dataman.gui.aihelp.AiHelpComposite openAiHelper() {
    t3.utils.widgets.tabs.TabContext context = editorTabs.getTabContext();
    if (context == null || !(context.getTab().getPanel() instanceof t3.dataman.gui.intellishell.IntelliShellTarget target)) {
      org.eclipse.jface.dialogs.MessageDialog.openInformation(shell, "AI Helper", "Select an IntelliShell tab first.");
      return null;
    }
    // A helper already under this tab is shown again rather than a second one made.
    for (org.eclipse.swt.widgets.Control child : target.getChildren()) {
      if (child instanceof t3.dataman.gui.aihelp.AiHelpComposite open) {
        showAiHelper(open, true);
        return open;
      }
    }
    String[] source = askCollection("AI Helper");
    if (source == null) {
      return null;
    }
    // One-element arrays let the callback reach the helper that getOrCreate returns, and keep
    // state between calls.
    t3.dataman.gui.aihelp.AiHelpComposite[] helper = {null};
    boolean[] wasOut = {false};
    // Called after pop out, pop in and close: hidden while out, shown again when back, gone on close.
    helper[0] = t3.dataman.gui.aihelp.AiHelpComposite.getOrCreate(target, text -> target.setScript((String) text), () -> {
      // Popped out: hide it. Back from being out: show it. Closed while in place: dispose it.
      // wasOut records the state for the next call.
      if (helper[0].isPoppedOut() || wasOut[0]) {
        showAiHelper(helper[0], !helper[0].isPoppedOut());
      } else {
        helper[0].dispose();
        target.layout(true, true);
      }
      wasOut[0] = !helper[0].isDisposed() && helper[0].isPoppedOut();
    }, target);
    helper[0].setSource(target.getConnection(), source[0], source[1]);
    target.layout(true, true);
    return helper[0];
  }

  /** Asks for a database.collection; its two names, or null when cancelled. */
  private String[] askCollection(String title) {
    org.eclipse.jface.dialogs.InputDialog input = new org.eclipse.jface.dialogs.InputDialog(shell, title,
        "Collection (database.collection):", "test.", v -> v.matches("[^.]+\\..+") ? null : "Enter database.collection");
    return input.open() == org.eclipse.jface.window.Window.OK ? input.getValue().split("\\.", 2) : null;
  }

  private static void showAiHelper(t3.dataman.gui.aihelp.AiHelpComposite helper, boolean visible) {
    helper.setVisible(visible);
    ((org.eclipse.swt.layout.GridData) helper.getLayoutData()).exclude = !visible;
    helper.getParent().layout(true, true);
  }

  /** File > Open Collection: the collection's documents in a collection tab. */
  public t3.dataman.gui.listeners.QueryPanel openCollection(app.utils.connman.ConnectionInfo connection, String database, String collection) {
    t3.dataman.gui.listeners.QueryPanel panel = new t3.dataman.gui.listeners.QueryPanel(editorTabs, connection, database, collection, this);
    tabNames.put(editorTabs.addTab(panel.getTitle(), panel).getItem().getText(), "COLLECTION_TAB");
    return panel;
  }

  /**
   * Opens script files: the first into the given tab, the others into new IntelliShell tabs on its
   * connection. A file that is not text is refused; one over the size limit opens only when confirmed.
   */
  public void openFiles(t3.utils.EditorTab editorTab, java.util.List<java.io.File> files) {
    // Only the first file can go into the given tab, and only when it is an IntelliShell. target
    // is nulled after each file, so the rest open new tabs.
    t3.utils.EditorTab target = editorTab;
    for (java.io.File file : files) {
      org.apache.commons.math3.util.Pair type = t3.utils.editor.EditorFileActions.detectFileType(file);
      // A true first value refuses the file; the second names the detected type in the message.
      if ((Boolean) type.getFirst()) {
        org.eclipse.jface.dialogs.MessageDialog.openError(shell, "Open file", file.getName() + " is not a text file (" + type.getSecond() + ").");
        continue;
      }
      if (t3.utils.editor.EditorFileActions.isLargeFile(file) && !org.eclipse.jface.dialogs.MessageDialog.openQuestion(shell,
          "Open file", file.getName() + " is larger than 20 MB and may be slow to edit. Open it anyway?")) {
        continue;
      }
      String text;
      try {
        // readString decodes UTF-8. Bytes that are not valid UTF-8 raise an IOException, reported
        // like any other read failure.
        text = java.nio.file.Files.readString(file.toPath());
      } catch (java.io.IOException | RuntimeException e) {
        org.eclipse.jface.dialogs.MessageDialog.openError(shell, "Open file", "Could not read " + file + ": " + e.getMessage());
        continue;
      }
      if (!(target instanceof t3.dataman.gui.intellishell.IntelliShellTarget)) {
        target = openIntelliShell(((t3.dataman.gui.intellishell.IntelliShellTarget) editorTab).getConnection());
      }
      ((t3.dataman.gui.intellishell.IntelliShellTarget) target).openFile(file.getPath(), text);
      t3.utils.editor.EditorFileActions.selectTab(target);
      target = null;
    }
  }

  /** Export results of a collection tab: its documents as JSON lines, to a file the user picks. */
  public void exportResults() {
    t3.utils.widgets.tabs.TabContext context = editorTabs.getTabContext();
    if (context == null || !(context.getTab().getPanel() instanceof t3.dataman.gui.listeners.QueryPanel panel)) {
      return;
    }
    String path = new t3.utils.widgets.SaveFileDialog(shell, "Export results").setFileName(panel.getTitle() + ".json")
        .setFilters(new t3.utils.FileFilter[] {new t3.utils.FileFilter("JSON files (*.json)", "*.json")}).open();
    if (path != null) {
      try {
        // One document per line, with the platform line separator. An existing file is truncated.
        java.nio.file.Files.write(java.nio.file.Path.of(path),
            panel.getDocuments().stream().map(org.bson.Document::toJson).toList());
      } catch (java.io.IOException e) {
        org.eclipse.jface.dialogs.MessageDialog.openError(shell, "Export results", "Could not write " + path + ": " + e.getMessage());
      }
    }
  }

  /** Shows the licence that the licence gate now answers from in the window title. */
  public void refreshLicenseView() {
    t3.common.license.License license = t3.utils.LicenseManager.getLicense();
    t3.utils.Edition edition = license.getEdition();
    // A licence with no edition shows "(no license)".
    shell.setText("Data Manager" + (edition != null ? " " + edition.displayString() : " (no license)"));
  }

  /** The account was signed out or changed: the window shows the licence it now answers from. */
  public void detachAccount() {
    refreshLicenseView();
  }

  /** Edit > Preferences opens the Preferences dialog. */
  private void createMenuBar() {
    org.eclipse.swt.widgets.Menu menuBar = new org.eclipse.swt.widgets.Menu(shell, org.eclipse.swt.SWT.BAR);
    shell.setMenuBar(menuBar);
    // File > Connect... opens the Connection Manager.
    org.eclipse.swt.widgets.MenuItem fileItem = new org.eclipse.swt.widgets.MenuItem(menuBar, org.eclipse.swt.SWT.CASCADE);
    fileItem.setText("&File");
    org.eclipse.swt.widgets.Menu fileMenu = new org.eclipse.swt.widgets.Menu(shell, org.eclipse.swt.SWT.DROP_DOWN);
    fileItem.setMenu(fileMenu);
    t3.utils.gui.MenuBuilder.addItem("&Connect...", fileMenu, e -> getConnectionManager().open());
    // IntelliShell, collection tabs and script files, on the active connection.
    t3.utils.gui.MenuBuilder.addItem("&IntelliShell", fileMenu, e -> {
      app.utils.connman.ConnectionInfo connection = requireConnection("IntelliShell");
      if (connection != null) {
        openIntelliShell(connection);
      }
    });
    t3.utils.gui.MenuBuilder.addItem("Open C&ollection...", fileMenu, e -> {
      app.utils.connman.ConnectionInfo connection = requireConnection("Open Collection");
      // The collection is asked for only when there is a connection.
      String[] parts = connection == null ? null : askCollection("Open Collection");
      if (parts != null) {
        openCollection(connection, parts[0], parts[1]);
      }
    });
    t3.utils.gui.MenuBuilder.addItem("&Open File...", fileMenu, e -> {
      // With no tab open, an IntelliShell is opened first so openFromTab has a tab to load into.
      if (editorTabs.getTabContext() == null) {
        app.utils.connman.ConnectionInfo connection = requireConnection("Open File");
        if (connection == null) {
          return;
        }
        openIntelliShell(connection);
      }
      t3.utils.editor.EditorFileActions.openFromTab(editorTabs);
    });
    t3.utils.gui.MenuBuilder.addItem("&Save", fileMenu, e -> t3.utils.editor.EditorFileActions.saveTabSilently(editorTabs.getTabContext()));
    t3.utils.gui.MenuBuilder.addItem("Save &As...", fileMenu, e -> t3.utils.editor.EditorFileActions.saveTab(editorTabs.getTabContext()));
    // A script job: units taken from IntelliShell tabs, saved to and opened from job files.
    t3.utils.gui.MenuBuilder.addItem("Script &Job...", fileMenu, e -> {
      t3.utils.widgets.tabs.TabContext context = editorTabs.getTabContext();
      new t3.dataman.gui.intellishell.ScriptJobDialog(shell, context != null
          && context.getTab().getPanel() instanceof t3.dataman.gui.intellishell.IntelliShellTarget target ? target : null).open();
    });
    // Users and roles of a database on the active connection: grant, revoke, drop.
    t3.utils.gui.MenuBuilder.addItem("Users and &Roles...", fileMenu, e -> {
      app.utils.connman.ConnectionInfo connection = requireConnection("Users and Roles");
      if (connection != null) {
        new t3.utils.roles.UsersRolesDialog(shell, connection).open();
      }
    });
    org.eclipse.swt.widgets.MenuItem editItem = new org.eclipse.swt.widgets.MenuItem(menuBar, org.eclipse.swt.SWT.CASCADE);
    editItem.setText("&Edit");
    org.eclipse.swt.widgets.Menu editMenu = new org.eclipse.swt.widgets.Menu(shell, org.eclipse.swt.SWT.DROP_DOWN);
    editItem.setMenu(editMenu);
    t3.utils.gui.MenuBuilder.addItem("&Preferences...", editMenu,
        e -> t3.utils.gui.preferences.PreferencesDialog.open(shell, t3.utils.gui.preferences.PreferencePage.QUERY));
    t3.utils.gui.MenuBuilder.addItem("&AI Helper", editMenu, e -> openAiHelper());
    // Edit > Import... opens the import dialog; its targets are the open connections.
    t3.utils.gui.MenuBuilder.addItem("&Import...", editMenu, e -> {
      t3.utils.export.importui.Notification owner = new t3.utils.export.importui.Notification(shell, getConnectionManager().getOpenConnections());
      owner.showDialog(new t3.utils.gui.ImportDialog(shell, owner));
    });
    createHelpMenu(menuBar);
  }

  private void createHelpMenu(org.eclipse.swt.widgets.Menu menuBar) {
    org.eclipse.swt.widgets.MenuItem helpItem = new org.eclipse.swt.widgets.MenuItem(menuBar, org.eclipse.swt.SWT.CASCADE);
    helpItem.setText("&Help");
    org.eclipse.swt.widgets.Menu helpMenu = new org.eclipse.swt.widgets.Menu(shell, org.eclipse.swt.SWT.DROP_DOWN);
    helpItem.setMenu(helpMenu);
    t3.utils.gui.MenuBuilder.addItem("&Getting Started", helpMenu, e -> openTutorial("help"));
  }

  private static final String WINDOW_STATE_ID = "mainWindow";

  private void restoreWindowState() {
    t3.utils.settings.WindowStateStore state = t3.utils.settings.AppPreferences.getInstance().getWindowStateStore();
    // Defaults to the current size, which is 1200x800 on the first run.
    shell.setSize(state.loadSize(WINDOW_STATE_ID, shell.getSize()));
    org.eclipse.swt.graphics.Point location = state.loadLocation(WINDOW_STATE_ID, null);
    if (location != null) {
      shell.setLocation(location);
    }
    // Maximized is applied last, so the size and location set above stay as the bounds the window
    // returns to.
    shell.setMaximized(state.loadMaximized(WINDOW_STATE_ID, false));
  }

  /** A tab just made gets the weights its sash forms had at the last close (by their order in the window). */
  private void restoreSashWeights(org.eclipse.swt.widgets.Composite tab) {
    t3.utils.settings.WindowStateStore state = t3.utils.settings.AppPreferences.getInstance().getWindowStateStore();
    java.util.List<org.eclipse.swt.custom.SashForm> sashes = sashForms(shell, new java.util.ArrayList<>());
    for (org.eclipse.swt.custom.SashForm sash : sashForms(tab, new java.util.ArrayList<>())) {
      int[] weights = sash.getWeights();
      // The key is the sash's index among all the window's sashes, as saveWindowState numbers
      // them.
      int[] saved = state.loadWeights(WINDOW_STATE_ID + "_sash" + sashes.indexOf(sash), weights);
      // Saved weights are used only when their count matches. A sash whose pane count changed
      // keeps its own weights.
      if (saved.length == weights.length) {
        sash.setWeights(saved);
      }
    }
  }

  private void saveWindowState() {
    t3.utils.settings.WindowStateStore state = t3.utils.settings.AppPreferences.getInstance().getWindowStateStore();
    state.saveMaximized(WINDOW_STATE_ID, shell.getMaximized());
    // Size and location are saved only when not maximized, so they keep the normal bounds.
    if (!shell.getMaximized()) {
      state.saveSize(WINDOW_STATE_ID, shell.getSize());
      state.saveLocation(WINDOW_STATE_ID, shell.getLocation());
    }
    java.util.List<org.eclipse.swt.custom.SashForm> sashes = sashForms(shell, new java.util.ArrayList<>());
    // The indexes follow the depth-first order of sashForms. A change in the widget tree shifts
    // which saved weights a sash gets.
    for (int i = 0; i < sashes.size(); i++) {
      state.saveWeights(WINDOW_STATE_ID + "_sash" + i, sashes.get(i).getWeights());
    }
  }

  private static java.util.List<org.eclipse.swt.custom.SashForm> sashForms(org.eclipse.swt.widgets.Composite parent,
      java.util.List<org.eclipse.swt.custom.SashForm> found) {
    for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
      // A SashForm is also a Composite, so sashes nested inside it are found too, after it.
      if (child instanceof org.eclipse.swt.custom.SashForm sash) {
        found.add(sash);
      }
      if (child instanceof org.eclipse.swt.widgets.Composite composite) {
        sashForms(composite, found);
      }
    }
    return found;
  }

  public void open() {
    restoreWindowState();
    shell.open();
  }

  /** Runs the event loop until the window is closed. */
  public void run() {
    while (!shell.isDisposed()) {
      // Sleeps only when no event was waiting, so queued events are handled before the thread
      // waits.
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  public static void main(String[] args) {
    Display display = new Display();
    AppWindow window = new AppWindow(display);
    t3.utils.events.QuickstartProgress.INSTANCE.initialize();
    window.open();
    // Started after open, since it shows its warnings in the banner of a visible window.
    new t3.utils.widgets.MemoryMonitor(window.getShell(), window.bannerPanel).start();
    if (!t3.utils.settings.groups.UserSettings.getInstance().hasFinishedOnboarding()) {
      window.openTutorial("startup");
    }
    t3.dataman.gui.banner.push.PushNotificationManager.start();
    t3.common.license.manager.LicenseRefresher.getInstance().scheduleRefresh();
    t3.admin.AdminPortalEndpointLocator.getInstance().discover();
    // AI Helper Plus runs the MCP server from the installed bundle on aarch64 hosts (McpClientRegistry).
    if (t3.utils.Platform.isAarch64() && t3.installer.McpBundleInstaller.isAiHelperPlusEnabled()) {
      // Installed on its own thread so startup does not wait for it.
      new t3.utils.NamedThread(() -> new t3.installer.McpBundleInstaller().installBundle(), "MCP bundle installer").start();
    }
    // History maintenance: a history folder whose key the master key no longer opens is stale.
    try {
      // Made only as a probe. A GeneralSecurityException cause means the master key no longer
      // opens the history key; any other failure leaves the folder alone.
      new app.store.crypto.CryptoBox();
    } catch (app.store.crypto.CryptoException e) {
      if (e.getCause() instanceof java.security.GeneralSecurityException) {
        t3.maintenance.HistoryCleaner.cleanStaleDirectory();
      }
    }
    // The cleaner starts either way, after any stale folder has been removed.
    new t3.maintenance.HistoryCleaner().start();
    new t3.maintenance.DatabaseVacuum().scheduleVacuum();
    window.run();
    // The display is disposed only after the loop ends, once the shell is gone.
    display.dispose();
  }
}
