package t3.maintenance.store.record;

/** The data key of a store, encrypted with the master key, and its IV. */
public class KeyRecord {
    private final byte[] encryptedKey;
    private final byte[] iv;

    /**
     * Both arrays are kept as given and returned without a copy.
     */
    public KeyRecord(byte[] encryptedKey, byte[] iv) {
        this.encryptedKey = encryptedKey;
        this.iv = iv;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public byte[] getIv() {
        return iv;
    }
}
