/*
 * Protects secrets with AES-CBC plus an HMAC-SHA256 tag under keys drawn from one 32-byte master
 * key. The salted encrypt and decrypt derive a key as HMAC(master, salt), put a fresh IV in front,
 * and give null on a mismatch. encryptChars and the builder methods take the IV and key from the
 * caller and return only cipher text and tag. In every path, seal and open split the key into
 * separate encryption and MAC sub-keys. getInstance loads or creates the master key once and keeps
 * a shared engine, which setInstance can replace.
 */
package t3.utils.ai;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Encrypts the program's secrets (passwords, API keys, the store's data key) with AES in CBC mode
 * and seals each result with an HMAC-SHA256 tag, so that data decrypted with a wrong key fails
 * instead of giving garbage. The master key is kept in a PKCS12 key store in the data folder.
 */
public class CryptoEngine {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String MAC = "HmacSHA256";
    /**
     * 32 bytes gives AES-256 keys; derived keys and sub-keys are HMAC-SHA256 outputs, so they are
     * 32 bytes as well.
     */
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;
    /**
     * The tag is the full HMAC-SHA256 output, and it always sits at the end of sealed data, after
     * the cipher text.
     */
    private static final int TAG_LENGTH = 32;
    private static final String KEY_STORE_FILE = "keystore.p12";
    private static final String KEY_ALIAS = "master";
    private static final char[] KEY_STORE_PASSWORD = "dataman-keystore".toCharArray();

    /**
     * The shared engine, read and written only under the class lock by getInstance and
     * setInstance.
     */
    private static CryptoEngine instance;

    private final byte[] masterKey;
    private final KeyStoreType keyStoreType;
    private final SecureRandom random = new SecureRandom();
    /**
     * Read only by decrypt(byte[], byte[]), and only to decide whether its warning is logged.
     */
    private boolean keyStoreOverride;

    public CryptoEngine(byte[] masterKey) {
        this(masterKey, KeyStoreType.Provided);
    }

    private CryptoEngine(byte[] masterKey, KeyStoreType keyStoreType) {
        // Cloned, so later changes to the caller's array do not alter this engine's key.
        this.masterKey = masterKey.clone();
        this.keyStoreType = keyStoreType;
    }

    /**
     * The engine in use, built on first use from the master key in the data folder's key store.
     */
    public static synchronized CryptoEngine getInstance() {
        if (instance == null) {
            // The first call reads or creates the key store under the data folder; a failure there
            // surfaces as IllegalStateException.
            instance = new CryptoEngine(loadOrCreateMasterKey(AppPaths.resolve(KEY_STORE_FILE)), KeyStoreType.DefaultKeyStore);
        }
        return instance;
    }

    public static synchronized void setInstance(CryptoEngine engine) {
        instance = engine;
    }

    public KeyStoreType getKeyStoreType() {
        return keyStoreType;
    }

    /**
     * While on, a failed decryption is expected (the caller is probing whether this engine holds
     * the right key) and is not logged.
     */
    public boolean isKeyStoreOverride() {
        return keyStoreOverride;
    }

    public void setKeyStoreOverride(boolean keyStoreOverride) {
        this.keyStoreOverride = keyStoreOverride;
    }

    public byte[] getMasterKey() {
        // Returns a copy, so callers can wipe or change it without touching the engine's key.
        return masterKey.clone();
    }

    public byte[] generateKey() {
        byte[] key = new byte[KEY_LENGTH];
        random.nextBytes(key);
        return key;
    }

    public byte[] generateIv() {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Encrypts text under the master key and a salt; the result carries its own random IV.
     */
    public byte[] encrypt(char[] text, byte[] salt) {
        // A fresh random IV on each call makes two encryptions of the same text differ.
        byte[] iv = generateIv();
        byte[] plain = charsToBytes(text);
        try {
            byte[] sealed = seal(plain, iv, deriveKey(salt));
            // The result is IV, then cipher text, then tag. For example, a 5-byte text pads to one
            // 16-byte block, giving 16 + 16 + 32 = 64 bytes.
            return concat(iv, sealed);
        } finally {
            // Wipes the UTF-8 copy of the text even when sealing throws.
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * Decrypts what {@link #encrypt(char[], byte[])} gave with the same salt.
     *
     * @return the text, or null when the data was not encrypted under this engine's key and salt
     */
    public char[] decrypt(byte[] data, byte[] salt) {
        try {
            // Data shorter than an IV cannot be split; open then rejects a remainder shorter than
            // the tag.
            if (data == null || data.length < IV_LENGTH) {
                throw new GeneralSecurityException("Encrypted data is too short");
            }
            byte[] iv = Arrays.copyOfRange(data, 0, IV_LENGTH);
            byte[] sealed = Arrays.copyOfRange(data, IV_LENGTH, data.length);
            // Only the same salt gives the same derived key; a wrong key or salt fails the tag
            // check in open and ends as null here.
            return bytesToChars(open(sealed, iv, deriveKey(salt)));
        } catch (GeneralSecurityException e) {
            if (!keyStoreOverride) {
                Logger.warn("Could not decrypt a stored secret: {}", e.getMessage());
            }
            return null;
        }
    }

    public byte[] encrypt(EncryptionParamsBuilder params) {
        // The given key is used as it is, with no salt derivation, and the IV is not part of the
        // output, so the caller must keep it.
        return seal(params.getData(), params.getIv(), params.getKey());
    }

    /**
     * Unlike the salted decrypt, a failure propagates as GeneralSecurityException instead of
     * giving null.
     */
    public byte[] decrypt(DecryptionParamsBuilder params) throws GeneralSecurityException {
        return open(params.getData(), params.getIv(), params.getKey());
    }

    public byte[] encryptChars(char[] data, byte[] iv, byte[] key) {
        byte[] plain = charsToBytes(data);
        try {
            return seal(plain, iv, key);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    public char[] bytesToChars(byte[] bytes) {
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        // The decoded buffer's backing array can be longer than its content, so only position to
        // limit is copied; charsToBytes does the same.
        return Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
    }

    private static byte[] charsToBytes(char[] chars) {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        return Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit());
    }

    private byte[] deriveKey(byte[] salt) {
        // The salt is the HMAC message, so each salt yields its own 32-byte key from the one
        // master key.
        return hmac(masterKey, salt);
    }

    /** AES-CBC encryption followed by an HMAC over IV and cipher text (encrypt-then-MAC). */
    private static byte[] seal(byte[] data, byte[] iv, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(subKey(key, "enc"), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // The tag covers both IV and cipher text, so a changed IV fails the check as well.
            return concat(encrypted, hmac(subKey(key, "mac"), concat(iv, encrypted)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    private static byte[] open(byte[] sealed, byte[] iv, byte[] key) throws GeneralSecurityException {
        if (sealed == null || sealed.length < TAG_LENGTH) {
            throw new GeneralSecurityException("Encrypted data is too short");
        }
        byte[] encrypted = Arrays.copyOfRange(sealed, 0, sealed.length - TAG_LENGTH);
        byte[] tag = Arrays.copyOfRange(sealed, sealed.length - TAG_LENGTH, sealed.length);
        // The tag is checked before any decryption; only a match lets the cipher run.
        if (!MessageDigest.isEqual(tag, hmac(subKey(key, "mac"), concat(iv, encrypted)))) {
            throw new GeneralSecurityException("The key does not match the encrypted data");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(subKey(key, "enc"), "AES"), new IvParameterSpec(iv));
        // A padding error after a matching tag still throws GeneralSecurityException to the
        // caller.
        return cipher.doFinal(encrypted);
    }

    /** Separate keys for encryption and authentication, both derived from the given key. */
    private static byte[] subKey(byte[] key, String purpose) {
        // The fixed labels "enc" and "mac" make the two sub-keys differ, so the cipher key is
        // never the MAC key.
        return hmac(key, purpose.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(MAC);
            mac.init(new SecretKeySpec(key, MAC));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HMAC failed", e);
        }
    }

    private static byte[] concat(byte[] first, byte[] second) {
        // Copies first into a longer array, then appends second; for example, 16 and 48 bytes give
        // 64.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    private static byte[] loadOrCreateMasterKey(Path file) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // An existing store is reused only if its master entry is a secret key; otherwise a
            // new key is generated below and the file is rewritten with it.
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    keyStore.load(in, KEY_STORE_PASSWORD);
                }
                KeyStore.Entry entry = keyStore.getEntry(KEY_ALIAS, new KeyStore.PasswordProtection(KEY_STORE_PASSWORD));
                if (entry instanceof KeyStore.SecretKeyEntry) {
                    return ((KeyStore.SecretKeyEntry) entry).getSecretKey().getEncoded();
                }
            } else {
                // Loading from a null stream sets up an empty store before the new entry is added.
                keyStore.load(null, KEY_STORE_PASSWORD);
            }
            byte[] key = new byte[KEY_LENGTH];
            // Every secret later encrypted by this engine depends on this key staying in the file.
            new SecureRandom().nextBytes(key);
            keyStore.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(new SecretKeySpec(key, "AES")),
                    new KeyStore.PasswordProtection(KEY_STORE_PASSWORD));
            try (OutputStream out = Files.newOutputStream(file)) {
                // Writes the whole store back, replacing the file.
                keyStore.store(out, KEY_STORE_PASSWORD);
            }
            return key;
        } catch (GeneralSecurityException | IOException e) {
            // Wrapped as unchecked, so the caller of getInstance sees IllegalStateException.
            throw new IllegalStateException("Cannot open the key store " + file, e);
        }
    }
}
