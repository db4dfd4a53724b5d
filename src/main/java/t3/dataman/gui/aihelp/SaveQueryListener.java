/*
 * Submits a snippet's text to the panel's onSubmit callback when the snippet's change button is
 * pressed, after first checking for unsaved work in the source editor.
 */
package t3.dataman.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.CollectionTarget;
import t3.dataman.gui.aggregation.editor.AggregationTarget;
import t3.utils.EditorTab;
import t3.utils.CloseState;
import t3.utils.editor.EditorFileActions;

class SaveQueryListener extends SelectionAdapter {
    final AiHelperPanel panel;
    final Text text;
    
    SaveQueryListener(AiHelperPanel panel, Text text) {
        this.panel = panel;
        this.text = text;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Aggregation sources get a CloseState titled "Save Changes" passed to promptToClose; if
        // it comes back cancelled, nothing is submitted.
        if (panel.source instanceof AggregationTarget) {
            CloseState prompt = new CloseState();
            prompt.title = "Save Changes";
            EditorFileActions.promptToClose((EditorTab)panel.source, prompt);
            if (prompt.cancelled) {
                return;
            }
        } else if (panel.source instanceof CollectionTarget) {
            CollectionTarget ct = (CollectionTarget) panel.source;
            if (ct.isDirty()) {
                return;
            }
        }
        panel.onSubmit.accept(text.getText());
    }
}
