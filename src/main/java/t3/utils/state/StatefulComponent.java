package t3.utils.state;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * A view whose state outlives it: while it is registered every change is noted, and once it is
 * disposed its last state waits for the next view of its class, which findRestored rebuilds from
 * it (through the class's constructor taking that state and the StateParams).
 */
public interface StatefulComponent {

    ComponentState getState();

    /** Rebuilds a view of the given class from the state its last disposed view left; null if none. */
    static Object findRestored(Class type, StateParams params) {
        ComponentState state;
        // The monitor of CLOSED guards both maps, OPEN included.
        synchronized (States.CLOSED) {
            // Removed, so a saved state rebuilds only one view.
            state = States.CLOSED.remove(type);
        }
        if (state == null) {
            return null;
        }
        try {
            // Looked up by exact parameter types: the state's runtime class, then StateParams.
            Constructor constructor = type.getDeclaredConstructor(state.getClass(), StateParams.class);
            // Lets a private constructor be used.
            constructor.setAccessible(true);
            return constructor.newInstance(state, params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot restore " + type.getName(), e);
        }
    }

    /** From now on this view's state is noted; its last one is kept when it is disposed. */
    default void registerState() {
        synchronized (States.CLOSED) {
            // Noted at once, so a view disposed without any change still leaves a state.
            States.OPEN.put(this, getState());
        }
        // Only widgets get the dispose hook; other implementations never move their state to
        // CLOSED.
        if (this instanceof Widget widget) {
            widget.addListener(org.eclipse.swt.SWT.Dispose, e -> {
                synchronized (States.CLOSED) {
                    ComponentState last = States.OPEN.remove(this);
                    if (last != null) {
                        // Keyed by runtime class: a later disposed view of the same class replaces
                        // the earlier state.
                        States.CLOSED.put(getClass(), last);
                    }
                }
            });
        }
    }

    /** Notes the registered view's current state. */
    default void notifyStateChanged() {
        synchronized (States.CLOSED) {
            // Changes before registerState or after disposal are not noted.
            if (States.OPEN.containsKey(this) && !(this instanceof Widget widget && widget.isDisposed())) {
                States.OPEN.put(this, getState());
            }
        }
    }

    /** Runs the task on the UI thread once the current event (such as building the view) is done. */
    default void runDeferred(Runnable task) {
        // asyncExec queues the task behind the events already pending on the UI thread.
        Display.getDefault().asyncExec(task);
    }

    /** The noted states: of the open views, and the last one left by a disposed view of each class. */
    final class States {
        /**
         * Weak keys: a view collected without being disposed drops its entry.
         */
        static final Map<StatefulComponent, ComponentState> OPEN = new WeakHashMap<>();
        static final Map<Class<?>, ComponentState> CLOSED = new java.util.HashMap<>();

        private States() {
        }
    }
}
