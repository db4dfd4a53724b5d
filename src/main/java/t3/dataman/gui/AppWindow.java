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

  public AppWindow(Display display) {
    instance = this;
    this.display = display;
    shell = new Shell(display);
    shell.setText("Data Manager");
    shell.setLayout(new GridLayout(1, false));
    shell.setSize(1200, 800);
    createMenuBar();
    // Size, position and sash weights are saved when the window closes (restored in open).
    shell.addListener(org.eclipse.swt.SWT.Close, e -> saveWindowState());
    // The editor area: every editor, shell and collection tab opens as a tab of this folder.
    t3.utils.widgets.ChevronTabFolder editorTabs = new t3.utils.widgets.ChevronTabFolder(shell);
    editorTabs.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults().grab(true, true).build());
  }

  public static AppWindow getInstance() {
    return instance;
  }

  public Shell getShell() {
    return shell;
  }

  /** The Connection Manager: the saved connections and the connections opened from it. */
  public app.utils.connman.ConnectionManager getConnectionManager() {
    if (connectionManager == null) {
      connectionManager = new app.utils.connman.ConnectionManager(shell);
    }
    return connectionManager;
  }

  /** Shows the licence that the licence gate now answers from in the window title. */
  public void refreshLicenseView() {
    t3.common.license.License license = t3.utils.LicenseManager.getLicense();
    t3.utils.Edition edition = license.getEdition();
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
    org.eclipse.swt.widgets.MenuItem connectItem = new org.eclipse.swt.widgets.MenuItem(fileMenu, org.eclipse.swt.SWT.PUSH);
    connectItem.setText("&Connect...");
    connectItem.addListener(org.eclipse.swt.SWT.Selection, e -> getConnectionManager().open());
    org.eclipse.swt.widgets.MenuItem editItem = new org.eclipse.swt.widgets.MenuItem(menuBar, org.eclipse.swt.SWT.CASCADE);
    editItem.setText("&Edit");
    org.eclipse.swt.widgets.Menu editMenu = new org.eclipse.swt.widgets.Menu(shell, org.eclipse.swt.SWT.DROP_DOWN);
    editItem.setMenu(editMenu);
    org.eclipse.swt.widgets.MenuItem preferencesItem = new org.eclipse.swt.widgets.MenuItem(editMenu, org.eclipse.swt.SWT.PUSH);
    preferencesItem.setText("&Preferences...");
    preferencesItem.addListener(org.eclipse.swt.SWT.Selection,
        e -> t3.utils.gui.preferences.PreferencesDialog.open(shell, t3.utils.gui.preferences.PreferencePage.QUERY));
    // Edit > Import... opens the import dialog; its targets are the open connections.
    org.eclipse.swt.widgets.MenuItem importItem = new org.eclipse.swt.widgets.MenuItem(editMenu, org.eclipse.swt.SWT.PUSH);
    importItem.setText("&Import...");
    importItem.addListener(org.eclipse.swt.SWT.Selection, e -> {
      t3.utils.export.importui.Notification owner = new t3.utils.export.importui.Notification(shell, java.util.List.of());
      owner.showDialog(new t3.utils.gui.ImportDialog(shell, owner));
    });
  }

  private static final String WINDOW_STATE_ID = "mainWindow";

  private void restoreWindowState() {
    t3.utils.settings.WindowStateStore state = t3.utils.settings.AppPreferences.getInstance().getWindowStateStore();
    shell.setSize(state.loadSize(WINDOW_STATE_ID, shell.getSize()));
    org.eclipse.swt.graphics.Point location = state.loadLocation(WINDOW_STATE_ID, null);
    if (location != null) {
      shell.setLocation(location);
    }
    shell.setMaximized(state.loadMaximized(WINDOW_STATE_ID, false));
    java.util.List<org.eclipse.swt.custom.SashForm> sashes = sashForms(shell, new java.util.ArrayList<>());
    for (int i = 0; i < sashes.size(); i++) {
      int[] weights = sashes.get(i).getWeights();
      int[] saved = state.loadWeights(WINDOW_STATE_ID + "_sash" + i, weights);
      if (saved.length == weights.length) {
        sashes.get(i).setWeights(saved);
      }
    }
  }

  private void saveWindowState() {
    t3.utils.settings.WindowStateStore state = t3.utils.settings.AppPreferences.getInstance().getWindowStateStore();
    state.saveMaximized(WINDOW_STATE_ID, shell.getMaximized());
    if (!shell.getMaximized()) {
      state.saveSize(WINDOW_STATE_ID, shell.getSize());
      state.saveLocation(WINDOW_STATE_ID, shell.getLocation());
    }
    java.util.List<org.eclipse.swt.custom.SashForm> sashes = sashForms(shell, new java.util.ArrayList<>());
    for (int i = 0; i < sashes.size(); i++) {
      state.saveWeights(WINDOW_STATE_ID + "_sash" + i, sashes.get(i).getWeights());
    }
  }

  private static java.util.List<org.eclipse.swt.custom.SashForm> sashForms(org.eclipse.swt.widgets.Composite parent,
      java.util.List<org.eclipse.swt.custom.SashForm> found) {
    for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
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
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  public static void main(String[] args) {
    Display display = new Display();
    AppWindow window = new AppWindow(display);
    window.open();
    t3.common.license.manager.LicenseRefresher.getInstance().scheduleRefresh();
    t3.admin.AdminPortalEndpointLocator.getInstance().discover();
    // History maintenance: a history folder whose key the master key no longer opens is stale.
    try {
      new app.store.crypto.CryptoBox();
    } catch (app.store.crypto.CryptoException e) {
      if (e.getCause() instanceof java.security.GeneralSecurityException) {
        t3.maintenance.HistoryCleaner.cleanStaleDirectory();
      }
    }
    new t3.maintenance.HistoryCleaner().start();
    new t3.maintenance.DatabaseVacuum().scheduleVacuum();
    window.run();
    display.dispose();
  }
}
