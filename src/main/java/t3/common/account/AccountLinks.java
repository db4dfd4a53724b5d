package t3.common.account;

import t3.common.config.AppConfig;

/**
 * The vendor account's web pages.
 */
public enum AccountLinks {
    INSTANCE;

    public String getMyProfile() {
        // Built on each call from the configured services address.
        return AppConfig.INSTANCE.getServicesUrl() + "/account/profile";
    }
}
