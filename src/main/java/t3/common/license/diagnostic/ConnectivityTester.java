/*
 * Builds seven proxy settings snapshots from the user's current ProxySettings and starts a
 * ConnectivityCheck for each. It returns a future that yields a DiagnosticReport once every
 * check's future has completed. Because runCheck only schedules work, the checks run concurrently.
 * The report is created only after allOf, so DiagnosticReport can call getResult without
 * triggering the not-ready exception.
 */
package t3.common.license.diagnostic;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.config.proxy.ProxySelectionMethod;
import t3.utils.settings.groups.ProxySettings;
import t3.utils.settings.ProxySettingsSnapshot;
import t3.utils.net.ProxyConfig;
import t3.utils.ai.credential.PasswordCredential;

public class ConnectivityTester
{
    public static CompletableFuture<DiagnosticReport> runAllChecks()
    {
        // Each check is started as it is mapped; toList forces the whole stream, so every check is
        // already running before allOf is built.
        List<ConnectivityCheck> checks = buildTestConfigurations().stream().map(config -> {
            ConnectivityCheck check = new ConnectivityCheck(config);
            check.runCheck();
            return check;
        }).toList();

        // The Void result is ignored; the report reads each check individually once this combined
        // future completes.
        CompletableFuture<Void> allChecksDone = CompletableFuture.allOf(checks.stream()
                .map(ConnectivityCheck::getFuture)
                .toArray(CompletableFuture[]::new));

        return allChecksDone.thenApply(v -> new DiagnosticReport(checks));
    }

    /**
     * All seven snapshots share the user's proxy protocol, host and port. They differ only in the
     * proxy-active flag, the license manager selection method, the separate-config flag and the
     * basic auth fields.
     */
    private static List<ProxySettingsSnapshot> buildTestConfigurations()
    {
        ProxySettings settings = ProxySettings.getInstance();

        // This one ProxyConfig instance is passed to every snapshot.
        ProxyConfig userProxyConfig = new ProxyConfig(settings.getProxyProtocol(), settings.getProxyHost(),
                settings.getProxyPort());

        // User's current settings.
        ProxySettingsSnapshot cLicenseManager1 = new ProxySettingsSnapshot();
        cLicenseManager1.setProxyConfig(userProxyConfig);
        cLicenseManager1.setProxyActive(settings.isProxyEnabled());
        cLicenseManager1.setUseDifferentProxyConfigForLicenseManager(true);
        // Test 1 mirrors the user's enabled flag and license manager selection method, but forces
        // the separate license manager config on.
        cLicenseManager1.getProxyConfigForLicenseManager().setSelectionMethod(settings.getProxyConfigForLicenseManager().getSelectionMethod());

        ProxySettingsSnapshot cLicenseManager2 = new ProxySettingsSnapshot();
        cLicenseManager2.setProxyConfig(userProxyConfig);
        cLicenseManager2.setProxyActive(true);
        cLicenseManager2.setUseDifferentProxyConfigForLicenseManager(true);
        // Test 2 forces the proxy on with SYSTEM selection.
        cLicenseManager2.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);

        ProxySettingsSnapshot cLicenseManager3 = new ProxySettingsSnapshot();
        cLicenseManager3.setProxyConfig(userProxyConfig);
        cLicenseManager3.setProxyActive(true);
        cLicenseManager3.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);
        // Test 3 matches test 2 except that the separate license manager config flag is off.
        cLicenseManager3.setUseDifferentProxyConfigForLicenseManager(false);

        // Test with no proxy settings.
        ProxySettingsSnapshot cLicenseManager4 = new ProxySettingsSnapshot();
        cLicenseManager4.setProxyConfig(userProxyConfig);
        cLicenseManager4.setProxyActive(false);
        // Test 4 turns the proxy off and uses NO_PROXY.
        cLicenseManager4.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.NO_PROXY);
        cLicenseManager4.setUseDifferentProxyConfigForLicenseManager(true);

        ProxySettingsSnapshot cLicenseManager5 = new ProxySettingsSnapshot();
        cLicenseManager5.setProxyConfig(userProxyConfig);
        cLicenseManager5.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);
        cLicenseManager5.setProxyActive(true);
        // Tests 5 to 7 repeat tests 2, 3 and 4 with the basic auth username and password
        // explicitly set. Because the username is empty, the report prints "Using basic auth:
        // false" for them.
        cLicenseManager5.getProxyConfigForLicenseManager().setBasicAuthUsername("");
        cLicenseManager5.getProxyConfigForLicenseManager().setBasicAuthPassword(new PasswordCredential("".toCharArray()));
        cLicenseManager5.setUseDifferentProxyConfigForLicenseManager(true);

        ProxySettingsSnapshot cLicenseManager6 = new ProxySettingsSnapshot();
        cLicenseManager6.setProxyConfig(userProxyConfig);
        cLicenseManager6.setProxyActive(true);
        cLicenseManager6.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.SYSTEM);
        cLicenseManager6.getProxyConfigForLicenseManager().setBasicAuthUsername("");
        cLicenseManager6.getProxyConfigForLicenseManager().setBasicAuthPassword(new PasswordCredential("".toCharArray()));
        cLicenseManager6.setUseDifferentProxyConfigForLicenseManager(false);

        ProxySettingsSnapshot cLicenseManager7 = new ProxySettingsSnapshot();
        cLicenseManager7.setProxyConfig(userProxyConfig);
        cLicenseManager7.setProxyActive(false);
        cLicenseManager7.getProxyConfigForLicenseManager().setSelectionMethod(ProxySelectionMethod.NO_PROXY);
        cLicenseManager7.getProxyConfigForLicenseManager().setBasicAuthUsername("");
        cLicenseManager7.getProxyConfigForLicenseManager().setBasicAuthPassword(new PasswordCredential("".toCharArray()));
        cLicenseManager7.setUseDifferentProxyConfigForLicenseManager(true);

        // The list order sets the numbering: the element at index 0 is reported as "Test 1".
        return List.of(cLicenseManager1, cLicenseManager2, cLicenseManager3,
                cLicenseManager4, cLicenseManager5, cLicenseManager6, cLicenseManager7);
    }
}
