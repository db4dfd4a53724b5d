package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Gives the combo keyboard focus on a press of any mouse button.
 */
class ComboFocusListener extends MouseAdapter {
  final Combo combo;

  ComboFocusListener(Combo combo) {
    this.combo = combo;
  }

  public void mouseDown(MouseEvent event) {
    // give the combo the focus when it is clicked
    combo.setFocus();
  }
}
