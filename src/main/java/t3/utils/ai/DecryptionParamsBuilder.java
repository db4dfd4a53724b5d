/*
 * Mutable holder read by CryptoEngine.decrypt(DecryptionParamsBuilder). Each with-method stores
 * the array reference as given and returns this for chaining, and a field left unset stays null.
 */
package t3.utils.ai;

/** Collects the data, IV and key of one decryption. */
public class DecryptionParamsBuilder {
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public DecryptionParamsBuilder withData(byte[] data) {
        this.data = data;
        return this;
    }

    public DecryptionParamsBuilder withIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public DecryptionParamsBuilder withKey(byte[] key) {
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
