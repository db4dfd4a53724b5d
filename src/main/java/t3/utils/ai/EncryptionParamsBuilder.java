/*
 * Mutable holder read by CryptoEngine.encrypt(EncryptionParamsBuilder). Each with-method stores
 * the array reference as given and returns this for chaining, and a field left unset stays null.
 */
package t3.utils.ai;

/** Collects the data, IV and key of one encryption. */
public class EncryptionParamsBuilder {
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public EncryptionParamsBuilder withData(byte[] data) {
        this.data = data;
        return this;
    }

    public EncryptionParamsBuilder withIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public EncryptionParamsBuilder withKey(byte[] key) {
        this.key = key;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }
}
