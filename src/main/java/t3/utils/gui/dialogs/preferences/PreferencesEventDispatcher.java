/*
 * A process-wide singleton mapping event names to listener lists. Each dispatch calls that name's
 * listeners in the order they were added; names with no listeners do nothing.
 */
package t3.utils.gui.dialogs.preferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Passes events between Preferences pages by name, such as "onSessionRestoreEnabled" with the
 * control that changed.
 */
public final class PreferencesEventDispatcher {
    private static final PreferencesEventDispatcher INSTANCE = new PreferencesEventDispatcher();

    private final Map<String, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    private PreferencesEventDispatcher() {
    }

    public static PreferencesEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(String event, Consumer<Object> listener) {
        // The same listener added twice runs twice. With the copy-on-write list, a listener added
        // during a dispatch is not called in that pass.
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void dispatch(String event, Object source) {
        listeners.getOrDefault(event, List.of()).forEach(l -> l.accept(source));
    }
}
