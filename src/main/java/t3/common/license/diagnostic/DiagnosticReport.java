/*
 * Turns finished connectivity checks into a plain-text report. It starts with a summary of the
 * live ProxySettings, then adds one numbered section per check showing that snapshot's settings
 * and either success or the error, its stack trace and the X.509 certificates read on failure.
 * buildReport calls getResult on each check, so it must run only after every check's future is
 * done, as ConnectivityTester arranges.
 */
package t3.common.license.diagnostic;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import t3.utils.settings.groups.ProxySettings;
import t3.utils.net.ProxyConfig;

public class DiagnosticReport {

    /**
     * The list order determines the test numbers shown, as index plus one.
     */
    private final List<ConnectivityCheck> checks;

    public DiagnosticReport(List<ConnectivityCheck> checks) {
        this.checks = checks;
    }

    public String buildReport() {
        StringJoiner reportSummaryResult = new StringJoiner("\n");
        reportSummaryResult.add(buildConfigSummary());
        reportSummaryResult.add("Tests Performed and their Results:");
        reportSummaryResult.add("");
        for (int i = 0; i < checks.size(); i++) {
            ConnectivityCheck check = checks.get(i);
            reportSummaryResult.add("Test " + (i + 1));
            reportSummaryResult.add("---------------");
            reportSummaryResult.add("");
            reportSummaryResult.add("Proxy Enabled: " + check.getConfig().isProxyActive());
            reportSummaryResult.add("UseDifferentProxyConfigForLicenseManager: " + check.getConfig().isUseDifferentProxyConfigForLicenseManager());
            reportSummaryResult.add("Selection Method: " + check.getConfig().getProxyConfigForLicenseManager().getSelectionMethod());
            // Reports basic auth only when the license manager username is non-empty;
            // StringUtils.isEmpty treats both null and "" as empty, so both print false.
            reportSummaryResult.add("Using basic auth: " + !StringUtils.isEmpty(check.getConfig().getProxyConfigForLicenseManager().getBasicAuthUsername()));
            reportSummaryResult.add("");
            if (check.getResult().isSuccess()) {
                reportSummaryResult.add("Connection was Successfully Completed");
            }
            else {
                reportSummaryResult.add("Connection was not Successful");
                // A null exception message is appended as the text "null", because
                // StringJoiner.add does that for null.
                reportSummaryResult.add(check.getResult().getError().getMessage());
                reportSummaryResult.add(ExceptionUtils.getStackTrace(check.getResult().getError()));
                reportSummaryResult.add("Certificate Chain Information:");
                reportSummaryResult.add("");
                // Iterates the chain read at failure time; entries that are not X509Certificate
                // are skipped without any output.
                Certificate[] certificateChain = check.getResult().getCertificates();
                for (Certificate certificate : certificateChain) {
                    if (certificate instanceof X509Certificate) {
                        X509Certificate x509Certificate = (X509Certificate)certificate;

                        reportSummaryResult.add("Issuer: " + x509Certificate.getIssuerX500Principal());
                        reportSummaryResult.add("Subject: " + x509Certificate.getSubjectX500Principal());
                        reportSummaryResult.add("Not after: " + x509Certificate.getNotAfter());
                        reportSummaryResult.add("");
                    }
                }
            }
            reportSummaryResult.add("");
        }

        return reportSummaryResult.toString();
    }

    private String buildConfigSummary() {
        List<String> out = new ArrayList<>();
        out.add("License Manager Network Diagnostic Report:\n");

        out.add("Current Configuration:");
        // The summary reads the live singleton, not the tested snapshots, so it shows the user's
        // settings at the moment the report is built.
        ProxySettings proxySettings = ProxySettings.getInstance();

        // Copied into a HashMap so entries can be added and removed; HashMap iteration order is
        // unspecified, so the order of summary lines is not fixed.
        Map<String, Object> proxySettingsMap = new HashMap<>(proxySettings.getProxyConfigForLicenseManager().toMap());
        ProxyConfig proxyConfig = proxySettings.getProxyConfig();
        proxySettingsMap.put("Proxy host added", !StringUtils.isBlank(proxyConfig.getHost()));
        proxySettingsMap.put("Proxy port added", proxyConfig.getPort() > 0);
        // The username is read before removal and replaced by a presence flag, then both
        // credential entries are removed, so neither credential value appears in the report.
        proxySettingsMap.put("Proxy basicAuthUsername added", !StringUtils.isBlank(proxySettingsMap.get("basicAuthUsername").toString()));
        proxySettingsMap.remove("basicAuthUsername");
        proxySettingsMap.remove("basicAuthPassword");
        proxySettingsMap.put("isUseDifferentProxyConfigForLicenseManager", String.valueOf(proxySettings.isUseDifferentProxyConfigForLicenseManager()));
        proxySettingsMap.put("Proxy", proxySettings.getProxy().type().toString());
        proxySettingsMap.put("Proxy Enabled", proxySettings.isProxyEnabled());

        out.add(proxySettingsMap
                .entrySet()
                .stream().map(entry -> entry.getKey() + ": " + entry.getValue())
                .collect(Collectors.joining("\n")));

        // Together with the newline join, this leaves blank lines between the summary and the test
        // list.
        out.add("\n");
        return String.join("\n", out);
    }
}
