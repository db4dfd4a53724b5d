/*
 * Keeps a typed value list beside the combo's string items, so that a list index maps straight to
 * a value. Both user picks and programmatic selection go through setCurrent, which shifts the old
 * value into previousValue.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only combo over a list of values, each shown through the label function. It remembers the
 * value selected before the current one.
 */
public class EnumComboBox<T> extends Combo {
    private final Function<T, String> labels;
    private final List<T> values = new ArrayList<>();
    private final List<Consumer<T>> handlers = new ArrayList<>();
    private T value;
    private T previousValue;

    public EnumComboBox(Composite parent, Function<T, String> labels) {
        super(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        this.labels = labels;
        addListener(SWT.Selection, e -> {
            int index = getSelectionIndex();
            // A negative index (nothing selected) records null as the value.
            setCurrent(index < 0 ? null : values.get(index));
            // Handlers run after the update, so inside a handler getPreviousValue already holds
            // the value before this pick. For example, picking A and then B gives previous A and
            // current B.
            handlers.forEach(handler -> handler.accept(value));
        });
    }

    public EnumComboBox(Composite parent, List<T> values, T selected, Function<T, String> labels) {
        this(parent, labels);
        setValues(values, selected);
    }

    public void setValues(List<T> values, T selected) {
        this.values.clear();
        this.values.addAll(values);
        refresh();
        setSelectedValue(selected);
    }

    public void addSelectionHandler(Consumer<T> handler) {
        handlers.add(handler);
    }

    public T getSelectedValue() {
        return value;
    }

    public T getPreviousValue() {
        return previousValue;
    }

    public void setSelectedValue(T selected) {
        // Also shifts the old value into previousValue, but no handler is called. A value missing
        // from the list gives index -1, which select ignores, so the combo keeps its old highlight
        // while value holds the new one. With duplicates, the first match is chosen.
        setCurrent(selected);
        select(values.indexOf(selected));
    }

    /** Relabels the items, keeping the selection. */
    public void refresh() {
        setItems(values.stream().map(labels).toArray(String[]::new));
        // Only the highlight is restored here; previousValue is left alone.
        select(values.indexOf(value));
    }

    private void setCurrent(T selected) {
        previousValue = value;
        value = selected;
    }

    @Override
    protected void checkSubclass() {
        // a Combo with its own value bookkeeping
    }
}
