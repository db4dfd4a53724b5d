/*
 * Builds the main window without opening it and exercises widget helpers against its shell. It
 * covers the editor area's ChevronTabFolder and the chevron on a tab, the table, tree and password
 * factories, and DirectoryChooser with a null parent. It also covers FunctionNameValidator.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.AppWindow;

class WidgetLibraryTest {

  @Test
  void editorAreaTabsFactoriesAndValidator() {
    AppWindow window = new AppWindow(Display.getDefault());
    Shell shell = window.getShell();
    try {
      ChevronTabFolder folder = (ChevronTabFolder) Arrays.stream(shell.getChildren())
          .filter(c -> c instanceof ChevronTabFolder).findFirst().orElse(null);
      assertNotNull(folder, "the main window's editor area");

      FolderTab tab = folder.createItem("Query 1", new Composite(folder, SWT.NONE));
      folder.setSelection(tab.getItem());
      // With a chevron attached, the tab text carries seven leading spaces and the plain title
      // moves to the tooltip; after removeChevron the text is the plain title again.
      assertEquals("       Query 1", tab.getItem().getText());
      assertEquals("Query 1", tab.getItem().getToolTipText());
      assertNotNull(folder.chevronManager.getChevron(tab.getItem()));
      folder.removeChevron(tab.getItem());
      assertEquals("Query 1", tab.getItem().getText());

      Table table = (Table) new GridTableFactory().create(shell);
      assertTrue(table.getHeaderVisible() && table.getLinesVisible());
      assertTrue((new CheckedTableFactory().createTable(shell).getStyle() & SWT.CHECK) != 0);
      assertTrue(ToolBarFactory.TREE.create(shell) instanceof Tree);
      Text password = (Text) ToolBarFactory.PASSWORD.create(shell);
      // A nonzero echo character means typed characters are masked.
      assertTrue(password.getEchoChar() != 0);

      // With a null parent, open is expected to return null rather than a folder.
      assertNull(new DirectoryChooser(null, "Folder").open());
      FunctionNameValidator validator = new FunctionNameValidator();
      // isValid gives null for an accepted name and a message otherwise; a leading digit and an
      // empty name are both refused.
      assertNull(validator.isValid("find_docs2"));
      assertNotNull(validator.isValid("1abc"));
      assertNotNull(validator.isValid(""));
    } finally {
      // Disposing the shell frees the window and every widget the factories created on it.
      shell.dispose();
    }
  }
}
