/*
 * Immutable outcome of one connectivity check, created only through the two factories. A success
 * carries neither an error nor certificates, while a failure carries the thrown error and the
 * chain read for the portal URL.
 */
package t3.common.license.diagnostic;

import java.security.cert.Certificate;

class ConnectivityResult
{
    private final boolean success;
    /**
     * Null for successes, so callers must test isSuccess before using it.
     */
    private final Throwable error;
    private final Certificate[] certificates;
    private ConnectivityResult(boolean isSuccess, Throwable error, Certificate[] certificates)
    {
        this.success = isSuccess;
        this.error = error;
        this.certificates = certificates;
    }

    static ConnectivityResult successResult()
    {
        return new ConnectivityResult(true, null, null);
    }

    static ConnectivityResult failureResult(Throwable error, Certificate[] certificates)
    {
        return new ConnectivityResult(false, error, certificates);
    }

    public boolean isSuccess()
    {
        return success;
    }

    public Throwable getError()
    {
        return error;
    }

    public Certificate[] getCertificates()
    {
        return certificates;
    }
}
