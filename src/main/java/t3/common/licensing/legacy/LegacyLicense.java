package t3.common.licensing.legacy;

import t3.common.license.License;

/**
 * A licence from the older licence-key scheme, kept apart from the account-based licences.
 */
public abstract class LegacyLicense extends License {
}
