package t3.common.browserlogin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.VendorServicesStandIn;
import t3.common.auth.AuthConfig;
import t3.common.auth.CallbackRegistry;
import t3.common.auth.LoginResult;
import t3.common.config.AppConfig;

/** Account sign-in in the browser, against the account sign-in stand-in. */
class AccountSignInTest {

    private VendorServicesStandIn services;

    @BeforeEach
    void start() throws Exception {
        // The script path is relative to the working directory; inheritIO sends its output to this
        // test's console.
        ProcessBuilder install = new ProcessBuilder("stubs/browser/install.sh").inheritIO();
        // Hands the script the Java home of the JVM running the tests.
        install.environment().put("JAVA_HOME", System.getProperty("java.home"));
        install.start().waitFor();
        services = VendorServicesStandIn.start(0);
        services.trustInThisJvm();
        // Set before the flow is built, as the account URL below is read through AppConfig.
        System.setProperty(AppConfig.SERVICES_URL_PROPERTY, services.getUrl());
    }

    @AfterEach
    void stop() throws Exception {
        System.clearProperty(AppConfig.SERVICES_URL_PROPERTY);
        services.close();
    }

    @Test
    void browserSignInGivesTheAccount() throws Exception {
        BrowserLoginFlow flow = new BrowserLoginFlow(AuthConfig.getDefault(), AppConfig.INSTANCE.getAccountObtainUrl(),
                new CallbackRegistry());
        flow.startLogin();
        // Waits at most 60 seconds for the sign-in; a timeout throws and fails the test.
        LoginResult result = (LoginResult) flow.getResult().get(60, TimeUnit.SECONDS);
        assertEquals(VendorServicesStandIn.EMAIL, result.getAccountDetails().getEmail());
        assertNotNull(result.getTokens().getAccessToken());
    }
}
