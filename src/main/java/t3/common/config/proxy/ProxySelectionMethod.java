package t3.common.config.proxy;

/**
 * How the License Manager picks its proxy when it does not share the program's proxy setting.
 */
public enum ProxySelectionMethod {
    /** The operating system's proxy selection. */
    SYSTEM,
    /** A direct connection. */
    NO_PROXY
}
