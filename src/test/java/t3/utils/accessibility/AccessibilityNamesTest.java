package t3.utils.accessibility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

public class AccessibilityNamesTest {

  /** The name the control's accessible listeners give a screen reader or UI-automation tool for a child (-1: the control). */
  @SuppressWarnings("unchecked")
  public static String nameOf(Accessible accessible, int childId) throws Exception {
    // SWT keeps the listeners in a package-private list and offers no public way to ask them.
    Field field = Accessible.class.getDeclaredField("accessibleListeners");
    field.setAccessible(true);
    List<AccessibleListener> listeners = (List<AccessibleListener>) field.get(accessible);
    AccessibleEvent event = new AccessibleEvent(accessible);
    event.childID = childId;
    if (listeners != null) {
      for (AccessibleListener listener : listeners) {
        listener.getName(event);
      }
    }
    return event.result;
  }

  @Test
  void namesAreSetOnlyWhenAutomationFlagIsOn() throws Exception {
    Shell shell = new Shell(Display.getDefault());
    String key = "dataman.flags.AUTOMATION_ACCESSIBILITY";
    try {
      Button plain = new Button(shell, SWT.PUSH);
      AccessibilityUtil.addAccessibilityName(plain, "DIALOG_OK");
      assertEquals(null, nameOf(plain.getAccessible(), ACC.CHILDID_SELF));

      System.setProperty(key, "true");
      Button ok = new Button(shell, SWT.PUSH);
      Button cancel = new Button(shell, SWT.PUSH);
      AccessibilityUtil.addDialogButtonNames(i -> ((Integer) i) == 0 ? ok : cancel);
      assertEquals("DIALOG_OK", nameOf(ok.getAccessible(), ACC.CHILDID_SELF));
      assertEquals("DIALOG_CANCEL", nameOf(cancel.getAccessible(), ACC.CHILDID_SELF));

      ToolBar toolBar = new ToolBar(shell, SWT.FLAT);
      new ToolItem(toolBar, SWT.PUSH);
      ToolItem open = new ToolItem(toolBar, SWT.PUSH);
      ToolItemNameRegistry registry = new ToolItemNameRegistry(toolBar);
      // Names put after the registry is joined to the tool bar still count.
      registry.putItemName(open, "TOOLBAR_OPEN");
      assertEquals("TOOLBAR_OPEN", nameOf(toolBar.getAccessible(), 1));
      assertEquals(null, nameOf(toolBar.getAccessible(), 0));
    } finally {
      System.clearProperty(key);
      shell.dispose();
    }
  }
}
