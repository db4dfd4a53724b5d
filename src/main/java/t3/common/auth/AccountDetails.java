/*
 * Holds the email and display name from the account server's profile answer; either may be null.
 */
package t3.common.auth;

/**
 * The profile of the signed-in vendor account.
 */
public class AccountDetails {

    private final String email;
    private final String name;

    public AccountDetails(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
