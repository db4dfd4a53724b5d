package t3.common.license.manager;

import java.time.Duration;

/**
 * The state of the stored licence: whether it is valid, how long its token still runs, and how
 * many refreshes in a row have failed.
 */
public class LicenseStatus {

    private final boolean valid;
    private final Duration validFor;
    private final int failureCount;

    public LicenseStatus(boolean valid, Duration validFor, int failureCount) {
        this.valid = valid;
        this.validFor = validFor;
        this.failureCount = failureCount;
    }

    public boolean isValid() {
        return valid;
    }

    public Duration getValidFor() {
        return validFor;
    }

    public int getFailureCount() {
        return failureCount;
    }

    @Override
    public String toString() {
        // Reads, for example, "valid, valid for PT2H, failed refreshes: 0".
        return (valid ? "valid" : "not valid") + ", valid for " + validFor + ", failed refreshes: " + failureCount;
    }
}
