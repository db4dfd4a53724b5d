/*
 * Adapts a Consumer to SWT selection events. Every widgetSelected calls the consumer with null, so
 * the event itself never reaches it.
 */
package t3.utils.widgets;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionAdapter extends SelectionAdapter {
  final Consumer action;

  ConsumerSelectionAdapter(Consumer action) {
    this.action = action;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    action.accept(null);
  }
}
