package t3.utils.ai;

/**
 * Where a {@link CryptoEngine}'s master key comes from.
 */
public enum KeyStoreType {
    /** The key store in the program's data folder. */
    DefaultKeyStore,
    /** A key handed to the engine by its creator. */
    Provided
}
