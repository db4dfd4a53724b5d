/*
 * Holds the shared "trusted-store" NamedStore and registers it to be saved through TaskRegistry.
 */
package t3.utils.settings;

import t3.utils.TaskRegistry;

public class TrustedStores {
    public static NamedStore getTrustedStore() {
        return trustedStore;
    }

    private static final NamedStore trustedStore = NamedStore.named("trusted-store");

    static {
        // Runs once, when the class is first initialized, after the static field above has been
        // assigned.
        TaskRegistry.register(trustedStore::save);
    }

}
