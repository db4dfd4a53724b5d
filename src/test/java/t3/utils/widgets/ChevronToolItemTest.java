/*
 * Checks two edge cases of ChevronToolItem on a throwaway shell: with a null image the item shows
 * a 16 by 16 image that is fully transparent, and disposing the item removes it from its toolbar.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

class ChevronToolItemTest {

  @Test
  void missingChevronIconIsABlankPlaceholder() {
    Shell shell = new Shell(Display.getDefault());
    try {
      ChevronToolItem item = new ChevronToolItem(new ToolBar(shell, SWT.FLAT), SWT.PUSH, 8);
      item.setImage(null);
      ImageData data = item.getImage().getImageData();
      assertEquals(16, data.width);
      assertEquals(16, data.height);
      for (int y = 0; y < data.height; y++) {
        for (int x = 0; x < data.width; x++) {
          // Alpha 0 at every pixel means nothing of the placeholder is visible.
          assertEquals(0, data.getAlpha(x, y));
        }
      }
    } finally {
      // Disposing the shell also disposes the toolbar and item under it, even when an assertion
      // has failed.
      shell.dispose();
    }
  }

  @Test
  void disposingTheItemTakesItOffItsToolBar() {
    Shell shell = new Shell(Display.getDefault());
    try {
      ToolBar toolBar = new ToolBar(shell, SWT.FLAT);
      ChevronToolItem item = new ChevronToolItem(toolBar, SWT.PUSH, 8);
      item.setImage(null);
      item.dispose();
      assertEquals(0, toolBar.getItemCount());
    } finally {
      shell.dispose();
    }
  }
}
