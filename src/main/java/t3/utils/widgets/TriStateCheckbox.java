package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.TriState;

/**
 * A check box with a third, grayed state. A click moves on as {@link ToggleMode#Gmail} does: the
 * third state is only ever set by the program, a click leaves it for unchecked.
 */
public class TriStateCheckbox extends Composite {
  private final Button button;
  private final List<Consumer<TriState>> listeners = new ArrayList<>();
  /**
   * Starts unchecked, as the new button does, so the two agree.
   */
  private TriState state = TriState.FALSE;

  public TriStateCheckbox(Composite parent) {
    super(parent, SWT.NONE);
    button = new Button(this, SWT.CHECK);
    button.addListener(SWT.Selection, e -> {
      // The state changes before the listeners run, so they read the new state.
      setState(ToggleMode.Gmail.next(state));
      // Listeners hear only clicks; setState called from code notifies nobody.
      listeners.forEach(l -> l.accept(state));
    });
  }

  public Button getButton() {
    return button;
  }

  public TriState getState() {
    return state;
  }

  public void setState(TriState state) {
    this.state = state;
    // MIDDLE shows as checked and grayed, TRUE as checked, and FALSE as clear.
    button.setSelection(state != TriState.FALSE);
    button.setGrayed(state == TriState.MIDDLE);
  }

  /** Told of every change the user makes. */
  public void addStateListener(Consumer<TriState> listener) {
    listeners.add(listener);
  }
}
