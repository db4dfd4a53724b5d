/*
 * Runs the full network diagnostic against a local VendorServicesStandIn and checks the text
 * report it builds. Before each test, a fresh JUnit temporary folder and a server on a free port
 * are published through two system properties. After each test, both properties are cleared and
 * the server is closed.
 */
package t3.common.license.diagnostic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.VendorServicesStandIn;
import t3.common.config.AppConfig;
import t3.utils.AppPaths;

/** The License Manager network diagnostic against the licence portal stand-in. */
class LicenceDiagnosticTest {

    @TempDir
    Path dataDir;

    private VendorServicesStandIn services;

    @BeforeEach
    void start() throws Exception {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // Port 0 lets the server take any free port, so the services URL property below must be
        // read back from getUrl rather than built by hand.
        services = VendorServicesStandIn.start(0);
        services.trustInThisJvm();
        System.setProperty(AppConfig.SERVICES_URL_PROPERTY, services.getUrl());
    }

    @AfterEach
    void stop() throws Exception {
        System.clearProperty(AppConfig.SERVICES_URL_PROPERTY);
        System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
        services.close();
    }

    @Test
    void reportShowsEveryProxySetupAndThePortalsAnswer() throws Exception {
        // runAllChecks hands back a future, and the two-minute bound keeps a stuck check from
        // holding the suite forever before the report is built.
        String report = ConnectivityTester.runAllChecks().get(120, TimeUnit.SECONDS).buildReport();

        assertTrue(report.startsWith("License Manager Network Diagnostic Report"), report);
        assertTrue(report.contains("Test 7"), report);
        // A split limit of -1 keeps trailing empty pieces, so pieces minus one is the exact number
        // of occurrences even when the phrase ends the report; for example "a X b X" splits into
        // "a ", " b " and "", giving 2.
        assertEquals(7, report.split("Connection was not Successful", -1).length - 1, report);
        assertTrue(report.contains("No license is available for this installation"), report);
        assertTrue(report.contains("Subject: CN=127.0.0.1"), report);
    }
}
