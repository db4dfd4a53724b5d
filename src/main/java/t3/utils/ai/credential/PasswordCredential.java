package t3.utils.ai.credential;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import t3.utils.ai.CryptoEngine;
import t3.utils.ai.DecryptionParamsBuilder;

/**
 * A secret (password, API key) held only in encrypted form: the cipher text and its IV, under the
 * master key of the current {@link CryptoEngine}. The plain text exists only while
 * {@link #withValue(Consumer)} runs.
 */
public class PasswordCredential {

    private final byte[] encryptedPassword;
    private final byte[] iv;
    private final boolean client;

    /** No secret. */
    public PasswordCredential() {
        // Empty arrays, so isSet is false and decryption gives an empty array.
        this(new byte[0], new byte[0]);
    }

    public PasswordCredential(char[] password) {
        this(password, false);
    }

    /**
     * @param client whether the secret belongs to the client side of the connection (such as a
     *               client certificate's password)
     */
    public PasswordCredential(char[] password, boolean client) {
        this.client = client;
        // Nothing is stored for a null or empty password, and the engine is not touched, so no key
        // store is opened.
        if (password == null || password.length == 0) {
            this.encryptedPassword = new byte[0];
            this.iv = new byte[0];
        } else {
            CryptoEngine engine = CryptoEngine.getInstance();
            this.iv = engine.generateIv();
            // Sealed with the master key itself, not a salt-derived key; the stored form is cipher
            // text plus tag, with the IV kept separately.
            this.encryptedPassword = engine.encryptChars(password, iv, engine.getMasterKey());
        }
    }

    /** A secret that was stored encrypted. */
    public PasswordCredential(byte[] encryptedPassword, byte[] iv) {
        // Arrays are kept as given, not copied.
        this.encryptedPassword = encryptedPassword;
        this.iv = iv;
        this.client = false;
    }

    public boolean isSet() {
        return encryptedPassword != null && encryptedPassword.length > 0;
    }

    public boolean isClient() {
        return client;
    }

    public byte[] getEncryptedPassword() {
        return encryptedPassword;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * Hands the decrypted secret to the consumer (an empty array when none is set) and wipes it
     * afterwards.
     *
     * @throws IllegalStateException when the current engine's key does not decrypt the secret
     */
    public void withValue(Consumer<char[]> consumer) {
        // Decrypted before the try, so when decryption fails there is nothing to wipe. The
        // consumer must not keep the array, because it is zeroed once the consumer returns.
        char[] chars = decrypt();
        try {
            consumer.accept(chars);
        } finally {
            Arrays.fill(chars, '\0');
        }
    }

    public String asString() {
        char[] chars = decrypt();
        try {
            // Only the char array is wiped; the returned String cannot be.
            return new String(chars);
        } finally {
            Arrays.fill(chars, '\0');
        }
    }

    private char[] decrypt() {
        if (!isSet()) {
            return new char[0];
        }
        // The engine is looked up at decryption time, so it must hold the master key that sealed
        // the secret.
        CryptoEngine engine = CryptoEngine.getInstance();
        try {
            byte[] plain = engine.decrypt(new DecryptionParamsBuilder()
                    .withData(encryptedPassword).withIv(iv).withKey(engine.getMasterKey()));
            try {
                return engine.bytesToChars(plain);
            } finally {
                Arrays.fill(plain, (byte) 0);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The secret cannot be decrypted with the current key", e);
        }
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Base64 keeps the bytes intact in text formats such as the JSON settings file.
        map.put("encryptedPassword", Base64.getEncoder().encodeToString(encryptedPassword));
        map.put("iv", Base64.getEncoder().encodeToString(iv));
        return map;
    }

    public static PasswordCredential fromMap(Map map) {
        Object password = map.get("encryptedPassword");
        Object iv = map.get("iv");
        // A missing entry gives an empty credential. Text that is not valid Base64 throws
        // IllegalArgumentException.
        if (password == null || iv == null) {
            return new PasswordCredential();
        }
        return new PasswordCredential(Base64.getDecoder().decode(password.toString()),
                Base64.getDecoder().decode(iv.toString()));
    }
}
