package app.store.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import t3.maintenance.store.db.connection.ConnectionFactory;
import t3.maintenance.store.record.KeyRecord;
import t3.maintenance.store.table.KeyTable;
import t3.maintenance.store.transaction.TransactionRunner;
import t3.utils.ai.CryptoEngine;
import t3.utils.ai.DecryptionParamsBuilder;
import t3.utils.ai.EncryptionParamsBuilder;

/**
 * This class encapsulates an encryption key that is secured at rest by the
 * master key.
 */
public class CryptoBox {
    /**
     * Name of the key store connection. DB_PATH is derived from it, so here it is "c.db".
     */
    private static final String keyStoreAlias = "c";
    public static final String DB_PATH = keyStoreAlias + ".db";

    /**
     * Both values come from the key record: the unwrapped data key and the IV stored beside it.
     * The IV is used only as the fallback when reading data written without a message IV.
     */
    private final byte[] dataKey;
    private final byte[] iv;

    /**
     * Constructs a new instance loading or generating the parameters required
     * to encrypt and decrypt stored data.
     *
     * @throws CryptoException Thrown when the keys cannot be loaded or created.
     */
    public CryptoBox() throws CryptoException {
        // Each instance reads or creates the key in the same key store.
        final byte[][] keys = loadOrCreateKeys();

        this.dataKey = keys[0];
        this.iv = keys[1];
    }

    /**
     * Encrypts the given data.
     * 
     * @param data raw data.
     * @return encrypted data.
     */
    public byte[] encrypt(byte[] data) {
        final byte[] messageIv = CryptoEngine.getInstance().generateIv();
        final EncryptionParamsBuilder params = new EncryptionParamsBuilder()
                .withData(data).withIv(messageIv).withKey(dataKey);
        // Output layout is [message IV | ciphertext]. open() splits it at the key IV's length, so
        // both IVs must be the same length. For example, a 12-byte IV and 20 bytes of ciphertext
        // give 32 bytes, and the first 12 are read back as the IV.
        return withIv(messageIv, CryptoEngine.getInstance().encrypt(params));
    }

    
    /**
     * Encrypts the given data.
     * 
     * @param data raw data.
     * @return encrypted data.
     */
    public byte[] encryptChars(char[] data) {
        final byte[] messageIv = CryptoEngine.getInstance().generateIv();
        return withIv(messageIv, CryptoEngine.getInstance().encryptChars(data, messageIv, dataKey));
    }

    /**
     * Decrypts the given data.
     * 
     * @param data encrypted data.
     * @return raw data.
     * @throws CryptoException Thrown when decryption fails.
     */
    public byte[] decrypt(byte[] data) throws CryptoException {
        try {
            return open(data);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Decrypts the given data into a string.
     * 
     * @param data encrypted data.
     * @return decrypted text.
     * @throws CryptoException Thrown when decryption fails.
     */
    public String decryptToString(byte[] data) throws CryptoException {
        try {
            byte[] plain = open(data);
            char[] chars = CryptoEngine.getInstance().bytesToChars(plain);
            return new String(chars);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Each message leads with its own IV. Data stored before that has no IV of its own and was
     * encrypted with the key's IV: when the message's tag does not match, it is read that way.
     */
    private byte[] open(byte[] data) throws GeneralSecurityException {
        final CryptoEngine engine = CryptoEngine.getInstance();
        try {
            // Input shorter than the IV makes copyOfRange throw IllegalArgumentException. That
            // exception is not caught here, so the fallback is not tried.
            return engine.decrypt(new DecryptionParamsBuilder().withData(Arrays.copyOfRange(data, iv.length, data.length))
                    .withIv(Arrays.copyOf(data, iv.length)).withKey(dataKey));
        } catch (GeneralSecurityException e) {
            // Reached on any GeneralSecurityException, so a damaged message in the new layout is
            // also retried in the old one and fails there instead.
            return engine.decrypt(new DecryptionParamsBuilder().withData(data).withIv(iv).withKey(dataKey));
        }
    }

    private static byte[] withIv(byte[] messageIv, byte[] encrypted) {
        final byte[] result = Arrays.copyOf(messageIv, messageIv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, messageIv.length, encrypted.length);
        return result;
    }

    
    /**
     * Create a non-reversible hash value of the given text.
     *
     * @param text input text.
     * @return hexadecimal representation of hashed text.
     */
    public String hmacHex(String text) {
        // HMAC-MD5 yields 16 bytes, so the id is always 32 hex characters. The same text and key
        // always give the same id.
        final String algorithm = "HmacMD5";
        return new HmacUtils(algorithm, this.dataKey).hmacHex(text);
    }

    /**
     * Loads and decrypts the key if present, or generates one and stores the encrypted version.
     *
     * @return array containing [data key, IV bytes]
     */
    private byte[][] loadOrCreateKeys() throws CryptoException {
        try {

            // The key record holds the data key wrapped by the master key, together with its IV.
            // That IV also serves as the fallback IV for older data.
            final TransactionRunner transactor = new TransactionRunner(
                    ConnectionFactory.create(keyStoreAlias));
            final KeyTable table = new KeyTable(transactor);

            // Ensure table exists
            transactor.execute(() -> {
                table.createTable();
            });

            final Optional<KeyRecord> keyOption = transactor
                    .execute(() -> table.findKey());

            if (keyOption.isPresent()) {

                final KeyRecord record = keyOption.get();
                final byte[] encryptedKey = record.getEncryptedKey();
                final byte[] keyIv = record.getIv();

                final DecryptionParamsBuilder params = new DecryptionParamsBuilder()
                        .withData(encryptedKey).withIv(keyIv)
                        .withKey(CryptoEngine.getInstance().getMasterKey());
                final byte[] key = CryptoEngine.getInstance().decrypt(params);
                return new byte[][] { key, keyIv };
            } else {

                final CryptoEngine engine = CryptoEngine.getInstance();

                // Reached only when the table holds no key. The new key is stored wrapped by the
                // master key.
                final byte[] key = engine.generateKey();
                final byte[] keyIv = engine.generateIv();
                final byte[] encryptedKey = engine.encrypt(
                        new EncryptionParamsBuilder().withData(key).withIv(keyIv)
                                .withKey(engine.getMasterKey()));

                transactor.execute(() -> {
                    table.addKey(new KeyRecord(encryptedKey, keyIv));
                });

                return new byte[][] { key, keyIv };
            }

        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }

    /**
     * Re-wraps the existing encryption key using a new master key.
     *
     * @param oldEngine Crypto engine using the old master key.
     * @param newEngine Crypto engine using the new master key.
     * @throws CryptoException on failure.
     */
    public static void rotateKeys(CryptoEngine oldEngine, CryptoEngine newEngine)
            throws CryptoException {

        try {

            final TransactionRunner transactor = new TransactionRunner(
                    ConnectionFactory.create(keyStoreAlias));
            final KeyTable table = new KeyTable(transactor);

            // Nothing to rotate when the key table does not exist
            final List<String> tables = transactor
                    .execute(() -> table.listTables());
            // A missing key table means there is nothing to rotate, but a table without a key is
            // an error.
            if ( !tables.contains("ektn") ) return;

            final Optional<KeyRecord> keyOption = transactor
                    .execute(() -> table.findKey());

            if ( !keyOption.isPresent() )
                throw new RuntimeException("No encryption key was found");
            
            final KeyRecord record = keyOption.get();
            final byte[] encryptedKey = record.getEncryptedKey();
            final byte[] keyIv = record.getIv();

            // Decrypt with the old master key
            final DecryptionParamsBuilder decryptionParams = new DecryptionParamsBuilder()
                    .withData(encryptedKey).withIv(keyIv)
                    .withKey(oldEngine.getMasterKey());
            final byte[] key = oldEngine.decrypt(decryptionParams);

            // Re-encrypt with the new master key
            final EncryptionParamsBuilder encryptionParams = new EncryptionParamsBuilder()
                    .withData(key).withIv(keyIv).withKey(newEngine.getMasterKey());
            final byte[] newEncryptedKey = newEngine.encrypt(encryptionParams);

            // Clear and add run in one execute call, leaving just the rewrapped key. The data key
            // itself is unchanged, so stored data and HMAC ids stay valid.
            transactor.execute(() -> {
                table.clear();
                table.addKey(new KeyRecord(newEncryptedKey, keyIv));
            });

        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }
}
