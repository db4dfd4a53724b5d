package t3.dataman.gui;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** The program's main window: it holds the shell that every part of the program is joined to. */
public class AppWindow {

  private static AppWindow instance;

  private final Display display;
  private final Shell shell;

  public AppWindow(Display display) {
    instance = this;
    this.display = display;
    shell = new Shell(display);
    shell.setText("Data Manager");
    shell.setLayout(new GridLayout(1, false));
    shell.setSize(1200, 800);
  }

  public static AppWindow getInstance() {
    return instance;
  }

  public Shell getShell() {
    return shell;
  }

  public void open() {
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
    window.run();
    display.dispose();
  }
}
