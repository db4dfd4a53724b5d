/*
 * Generates a PKCE verifier from 32 random bytes, base64url-encoded without padding into 43
 * characters. It derives the S256 challenge as base64url of the verifier's SHA-256 digest.
 */
package t3.common.browserlogin;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class PkceCodes
{
    private final String verifier;

    private PkceCodes(String verifier)
    {
        this.verifier = verifier;
    }

    public static PkceCodes generate()
    {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        var verifier = Base64.encodeBase64URLSafeString(bytes);

        return new PkceCodes(verifier);
    }

    public String getVerifier()
    {
        return this.verifier;
    }

    public String getChallenge()
    {
        // Recomputed on each call; it is stable because the verifier never changes.
        var digest = DigestUtils.sha256(this.verifier);

        return Base64.encodeBase64URLSafeString(digest);
    }
}
