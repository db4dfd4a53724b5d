package t3.dataman.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class AppWindowTest {

  @Test
  void opensAndClosesTheMainWindow() {
    Display display = Display.getDefault();
    AppWindow window = new AppWindow(display);
    assertTrue(window.getShell().getText().startsWith("Data Manager "), "the title shows the licence from the start");
    window.open();
    while (display.readAndDispatch()) { }
    assertSame(window, AppWindow.getInstance());
    assertTrue(window.getShell().isVisible());
    window.getShell().close();
    window.run();
    assertTrue(window.getShell().isDisposed());
    assertFalse(display.isDisposed());
  }
}
