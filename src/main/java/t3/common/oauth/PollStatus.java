/*
 * Polling outcomes of the device flow, matched from the provider's error strings.
 */
package t3.common.oauth;

public enum PollStatus
{
    AUTHORIZATION_PENDING,
    AUTHORIZATION_DECLINED,
    BAD_VERIFICATION_CODE,
    EXPIRED_TOKEN,
    UNSUPPORTED;

    /**
     * Matching is exact and case-sensitive. null or any unlisted string, such as "slow_down",
     * returns UNSUPPORTED.
     */
    public static PollStatus fromValue(String value)
    {
        if ("authorization_pending".equals(value)) {
            return AUTHORIZATION_PENDING;
        }

        if ("authorization_declined".equals(value)) {
            return AUTHORIZATION_DECLINED;
        }

        if ("bad_verification_code".equals(value)) {
            return BAD_VERIFICATION_CODE;
        }

        if ("expired_token".equals(value)) {
            return EXPIRED_TOKEN;
        }

        return UNSUPPORTED;
    }
}
