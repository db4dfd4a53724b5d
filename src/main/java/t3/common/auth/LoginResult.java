package t3.common.auth;

import t3.common.oauth.TokenSet;

/**
 * The outcome of a sign-in: the account's profile and its tokens.
 */
public class LoginResult {

    private final AccountDetails accountDetails;
    private final TokenSet tokens;

    /**
     * Both parts are kept as given; neither is checked for null.
     */
    public LoginResult(AccountDetails accountDetails, TokenSet tokens) {
        this.accountDetails = accountDetails;
        this.tokens = tokens;
    }

    public AccountDetails getAccountDetails() {
        return accountDetails;
    }

    public TokenSet getTokens() {
        return tokens;
    }
}
