/*
 * Runs one probe of the license portal using a given proxy settings snapshot and reports the
 * outcome through a future that this object owns. runCheck resolves the portal URL on the calling
 * thread, then starts an asynchronous task that requests a certificate with a 30000 ms timeout and
 * copies that task's result into the owned future. getResult may only be called after that future
 * is done, which callers arrange by waiting on getFuture first.
 */
package t3.common.license.diagnostic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import t3.common.config.AppConfig;
import t3.common.config.proxy.ConnectionConfigFactory;
import t3.common.license.portal.LicensePortalClient;
import t3.utils.AsyncUtils;
import t3.utils.settings.ProxySettingsSnapshot;
import t3.utils.ssl.CertificateChainReader;
import t3.utils.UriUtils;

class ConnectivityCheck
{
    private final ProxySettingsSnapshot config;
    /**
     * Created empty in the constructor and completed by runCheck, so getFuture can be handed out
     * and combined before the check has started.
     */
    private final CompletableFuture<ConnectivityResult> future;

    public ConnectivityCheck(ProxySettingsSnapshot config)
    {
        this.config = config;
        this.future = new CompletableFuture<>();
    }

    public CompletableFuture<ConnectivityResult> getFuture()
    {
        return future;
    }

    public ConnectivityResult getResult()
    {
        // Refuses to block: calling this before completion throws instead of waiting, so it is
        // meant to be used only after the future has finished.
        if (!future.isDone())
        {
            throw new IllegalStateException("Result is not ready yet");
        }
        try
        {
            return future.get();
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        catch (ExecutionException e)
        {
            // The cause is unwrapped so the caller sees the original exception rather than the
            // ExecutionException wrapper.
            throw new RuntimeException(e.getCause());
        }
    }

    public ProxySettingsSnapshot getConfig()
    {
        return config;
    }

    void runCheck()
    {
        URL licensePortalURL;
        try
        {
            // The URL is parsed before the task starts, so a malformed configured portal URL
            // throws on the caller's thread instead of becoming a failure result.
            licensePortalURL = UriUtils.parseUri(AppConfig.INSTANCE.getLicensePortalApiUrl()).toURL();
        }
        catch (MalformedURLException e)
        {
            throw new RuntimeException(e);
        }

        CompletableFuture<ConnectivityResult> result = AsyncUtils.supplyAsync(() -> {
                    try
                    {
                        LicensePortalClient client = new LicensePortalClient(ConnectionConfigFactory.create(config));
                        client.requestCertificate(30000);

                        return ConnectivityResult.successResult();
                    }
                    catch (Exception e)
                    {
                        // On failure, a fresh connection config is built from the same snapshot so
                        // the certificate chain is read through the same proxy that the failed
                        // request used.
                        return ConnectivityResult.failureResult(e,
                                CertificateChainReader.readChain(licensePortalURL, ConnectionConfigFactory.create(config).getProxy()));
                    }
                },"License Manager connectivity check");

        // Only links the async result to the owned future; runCheck returns at once, so several
        // checks can run concurrently.
        AsyncUtils.onCompletion(result, future::complete);
    }
}
