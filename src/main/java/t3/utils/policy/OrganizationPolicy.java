/*
 * Reports the AI helper as disabled only on Windows and only when the policy value reads exactly
 * "1"; on other systems it is never disabled.
 */
package t3.utils.policy;

import t3.utils.Platform;
import t3.utils.registry.WindowsRegistry;

/**
 * What the organisation's policy (Windows Group Policy) forbids.
 */
public final class OrganizationPolicy {

    static final String AI_HELPER_DISABLED = "DisableAiHelper";

    private OrganizationPolicy() {
    }

    public static boolean isAiHelperDisabled() {
        return Platform.isWindows() && "1".equals(WindowsRegistry.readValue(AI_HELPER_DISABLED));
    }
}
