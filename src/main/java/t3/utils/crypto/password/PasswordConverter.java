package t3.utils.crypto.password;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import t3.sqlnosql.model.SqlConnectionData;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.DecryptionParamsBuilder;
import t3.utils.ai.credential.PasswordCredential;

/**
 * Moves stored secrets from one encryption to another: from one master key to a new one, or from
 * the plain text of old connection lists into encrypted credentials.
 */
public final class PasswordConverter {

    private static final PasswordConverter INSTANCE = new PasswordConverter();

    private PasswordConverter() {
    }

    public static PasswordConverter getInstance() {
        return INSTANCE;
    }

    /**
     * The same secret, encrypted under the new engine's key; an unset secret stays unset.
     *
     * @throws IllegalStateException when the old engine's key does not decrypt the secret
     */
    public static PasswordCredential convert(PasswordCredential password, CryptoEngine oldEngine, CryptoEngine newEngine) {
        // Null or unset gives a new empty credential, not the object passed in.
        if (password == null || !password.isSet()) {
            return new PasswordCredential();
        }
        byte[] plain;
        try {
            // Decrypted with the old engine's master key and the IV stored with the secret.
            plain = oldEngine.decrypt(new DecryptionParamsBuilder().withData(password.getEncryptedPassword())
                    .withIv(password.getIv()).withKey(oldEngine.getMasterKey()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The secret cannot be decrypted with the old key", e);
        }
        // The old engine turns its bytes back into characters.
        char[] chars = oldEngine.bytesToChars(plain);
        try {
            // Each secret gets a fresh IV, stored with its ciphertext.
            byte[] iv = newEngine.generateIv();
            return new PasswordCredential(newEngine.encryptChars(chars, iv, newEngine.getMasterKey()), iv);
        } finally {
            // The plain bytes and characters are zeroed even when encryption throws.
            Arrays.fill(plain, (byte) 0);
            Arrays.fill(chars, '\0');
        }
    }

    /**
     * Encrypts the plain-text password an old SQL connection list held, in place.
     */
    public void upgrade(SqlConnectionData connection) {
        // Null means nothing to move, so a second call does nothing.
        String legacy = connection.getLegacyPassword();
        if (legacy != null) {
            connection.setPassword(new PasswordCredential(legacy.toCharArray()));
            // Cleared only after the credential is set, so the secret is held in one of the two
            // places throughout.
            connection.setLegacyPassword(null);
        }
    }
}
