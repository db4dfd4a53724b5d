package t3.utils.gui.dialogs.preferences.license;

import t3.common.license.License;
import t3.common.license.manager.LicenseStatus;

/**
 * What the Account and licenses page shows: whether an account is signed in, its name and email,
 * the licence in force and the state of its refresh.
 */
public class LicenseInfo {

    /**
     * True only when the session has account details; name and email are null otherwise.
     */
    private final boolean licensed;
    private final String fullName;
    private final String email;
    private final License license;
    private final LicenseStatus status;

    LicenseInfo(boolean licensed, String fullName, String email, License license, LicenseStatus status) {
        this.licensed = licensed;
        this.fullName = fullName;
        this.email = email;
        this.license = license;
        this.status = status;
    }

    /** Whether a vendor account is signed in. */
    public boolean isLicensed() {
        return licensed;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // This is the account part of the text copied by the copy-license-info button. The email
        // appears only when signed in, and license and status print through their own toString.
        return "Account: " + (licensed ? email : "not signed in") + "\nLicense: " + license + "\nLicense status: " + status;
    }
}
