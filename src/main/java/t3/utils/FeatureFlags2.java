package t3.utils;

/**
 * The running build of the program, as the account sign-in reports it to the vendor's pages. The
 * program's switches are {@link FeatureFlags}; the licence gate is {@link LicenseManager}.
 */
public final class FeatureFlags2 {

    private static final FeatureFlags2 INSTANCE = new FeatureFlags2();

    private FeatureFlags2() {
    }

    public static FeatureFlags2 getInstance() {
        return INSTANCE;
    }

    /** The version in the program jar's manifest; "dev" when running from compiled classes. */
    public String getVersion() {
        // Implementation-Version comes only from a jar manifest, so classes run from a folder give
        // null here.
        String version = FeatureFlags2.class.getPackage().getImplementationVersion();
        return version != null ? version : "dev";
    }
}
