package t3.common.license.types;

import t3.common.license.License;

/**
 * A licence granted on special terms, whose holders upgrade through their own offer.
 */
public abstract class SpecialLicense extends License {
}
