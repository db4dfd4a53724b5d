package t3.utils.settings.groups.observable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Widget;

/**
 * A settings group that tells listeners about changed values. A group supplies its change support
 * under one of the two names; events are named by the setting's key.
 */
public interface ObservableSettings {

    /**
     * A group must override one of these two; with neither, each calls the other until the stack
     * overflows.
     */
    default PropertyChangeSupport getPropertyChangeSupport() {
        return getChangeSupport();
    }

    default PropertyChangeSupport getChangeSupport() {
        return getPropertyChangeSupport();
    }

    default void notifyChange(String key, Object oldValue, Object newValue) {
        // PropertyChangeSupport fires nothing when the old and new values are equal and not null.
        getPropertyChangeSupport().firePropertyChange(key, oldValue, newValue);
    }

    default void firePropertyChange(String key, Object oldValue, Object newValue) {
        notifyChange(key, oldValue, newValue);
    }

    /** The listener is removed again when its owner is disposed. */
    default void addChangeListener(PropertyChangeListener listener, Widget owner) {
        // Taken once, so the dispose listener removes the listener from the same support it was
        // added to.
        PropertyChangeSupport support = getPropertyChangeSupport();
        support.addPropertyChangeListener(listener);
        owner.addDisposeListener(e -> support.removePropertyChangeListener(listener));
    }
}
