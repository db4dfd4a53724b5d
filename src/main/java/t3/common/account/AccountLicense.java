package t3.common.account;

import java.util.concurrent.CompletableFuture;

import t3.common.auth.AuthConfig;
import t3.common.auth.CallbackRegistry;
import t3.common.auth.LoginResult;
import t3.common.browserlogin.BrowserLoginFlow;
import t3.common.config.AppConfig;
import t3.utils.gui.dialogs.preferences.license.LicenseService;

/**
 * The sign-in to the vendor account that the Account and licenses page runs: it opens the sign-in
 * page in the browser, and takes a login code that the user pastes when the browser cannot hand
 * it back by itself. A finished sign-in becomes the program's account session.
 */
public class AccountLicense {

    private final CallbackRegistry callbacks = new CallbackRegistry();
    /** The last sign-in's result; a pasted code goes to it while it is pending. */
    private volatile CompletableFuture<?> pending;

    /**
     * Starts the sign-in in the browser.
     *
     * @return the sign-in's outcome
     */
    public CompletableFuture<LoginResult> signIn() throws Exception {
        BrowserLoginFlow flow = new BrowserLoginFlow(AuthConfig.getDefault(), AppConfig.INSTANCE.getAccountObtainUrl(), callbacks);
        CompletableFuture<LoginResult> result = flow.getResult();
        // Set before startLogin, so a code pasted as soon as the browser opens already has a
        // pending sign-in.
        pending = result;
        flow.startLogin();
        // The session is recorded only on success; a failed or cancelled sign-in skips this and
        // fails the returned future.
        return result.thenApply(login -> {
            LicenseService.signedIn(login);
            return login;
        });
    }

    /** Whether the last sign-in's result is still pending, so that a pasted login code has a sign-in to go to. */
    public boolean isSignInStarted() {
        CompletableFuture<?> result = pending;
        // False before any sign-in and once the last one has finished, failed or been cancelled.
        return result != null && !result.isDone();
    }

    /** Hands a pasted login code to the sign-in in progress; completes once it was used. */
    public CompletableFuture<Void> enterCode(String code) {
        return callbacks.deliver(code);
    }
}
