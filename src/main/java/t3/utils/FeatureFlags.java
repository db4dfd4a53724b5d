package t3.utils;

/**
 * The program's own switches. Each has a default; a start can change one with the system
 * property {@code dataman.flags.<NAME>=true|false}. Licensed features are not switches: they are
 * answered by {@link LicenseManager} from the installed licence.
 */
public enum FeatureFlags {
    RESTRICTED_MODE(false),
    PASSWORD_REVEAL_DISABLED(false),
    AUTOMATION_ACCESSIBILITY(false),
    MONGODB_OIDC(true),
    AI_HELPER_PLUS(true),
    AI_HELPER_LANGCHAIN4J_MIGRATION(false),
    TEAM_SHARING(true),
    TEAM_SHARING_COPY_CONNECTION_PASSWORD(false),
    GIT_INTEGRATION(false),
    PLAINTEXT_CONNECTIONS(false),
    ROBO(false),
    DEV_MODE(false),
    DEBUG_MODE(false);

    private final boolean defaultValue;

    FeatureFlags(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEnabled() {
        String value = System.getProperty("dataman.flags." + name());
        // Read on every call, so a property set at run time takes effect at once. Any value but
        // "true", ignoring case, means off, even for flags on by default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static boolean isRestrictedMode() {
        return RESTRICTED_MODE.isEnabled();
    }

    public static boolean isPasswordRevealDisabled() {
        return PASSWORD_REVEAL_DISABLED.isEnabled();
    }

    public static boolean isDevMode() {
        return DEV_MODE.isEnabled();
    }

    public static boolean isDebugMode() {
        return DEBUG_MODE.isEnabled();
    }
}
