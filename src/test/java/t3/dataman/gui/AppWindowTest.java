/*
 * Opens the main AppWindow on the default display and checks its open and close cycle. It also
 * checks that an IntelliShell tab's sash weights carry over from one window to the next. The
 * second test connects to an in-memory MongoServer on a free port and opens a tab in one window.
 * It then changes the tab's weights, closes that window and expects a tab in a new window to start
 * with the same weights.
 */
package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class AppWindowTest {

  @Test
  void opensAndClosesTheMainWindow() {
    Display display = Display.getDefault();
    AppWindow window = new AppWindow(display);
    // The title is checked before open, so it must already be set when the window is constructed.
    assertTrue(window.getShell().getText().startsWith("Data Manager "), "the title shows the licence from the start");
    window.open();
    // Drains pending events so the window is fully shown before the checks.
    while (display.readAndDispatch()) { }
    assertSame(window, AppWindow.getInstance());
    assertTrue(window.getShell().isVisible());
    window.getShell().close();
    // The shell is already closed, so run must return, leaving the shell disposed but the display
    // usable for later tests.
    window.run();
    assertTrue(window.getShell().isDisposed());
    assertFalse(display.isDisposed());
  }

  @Test
  void anIntelliShellTabGetsTheSashWeightsItHadAtTheLastClose() throws Exception {
    de.bwaldvogel.mongo.MongoServer server = stubs.MongoStandIn.start(0);
    app.utils.connman.ConnectionContext context = new app.utils.connman.ConnectionContext();
    context.setName("local");
    context.setStandaloneServer(new t3.utils.connman.model.HostEndpoint("127.0.0.1", server.getLocalAddress().getPort()));
    // The connection is opened before any window, so both windows open their tab on the same
    // connection.
    app.utils.connman.ConnectionInfo connection = context.connect();
    try {
      AppWindow first = new AppWindow(Display.getDefault());
      first.open();
      SashForm sash = sashOf(first.openIntelliShell(connection));
      sash.setWeights(new int[] {1, 4});
      // The weights are read back from the sash after setting, and the second window's tab must
      // match those values.
      int[] weights = sash.getWeights();
      // Closing the first window comes before the second window is created, so the second must
      // take its weights from that close.
      first.getShell().close();

      AppWindow second = new AppWindow(Display.getDefault());
      second.open();
      assertArrayEquals(weights, sashOf(second.openIntelliShell(connection)).getWeights());
      second.getShell().close();
    } finally {
      // The connection and the server are closed even when an assertion fails.
      connection.close();
      server.shutdownNow();
    }
  }

  /**
   * Returns the first SashForm among the tab's direct children, or null; nested composites are not
   * searched.
   */
  private static SashForm sashOf(Composite tab) {
    for (org.eclipse.swt.widgets.Control child : tab.getChildren()) {
      if (child instanceof SashForm sash) {
        return sash;
      }
    }
    return null;
  }
}
