/*
 * The settings are mutable and start as the system's proxy selection, an empty username and a new
 * PasswordCredential. toMap and fromMap move them to and from a map for storage, with the password
 * as its own nested map.
 */
package t3.common.licensing.proxy;

import java.util.HashMap;
import java.util.Map;

import t3.common.config.proxy.ProxySelectionMethod;
import t3.utils.ai.credential.PasswordCredential;

/**
 * The License Manager's own proxy choice: the selection method and the credentials for a proxy
 * that asks for basic authentication. The password stays encrypted in {@link #toMap()}.
 */
public class LicenseManagerProxy {

    private ProxySelectionMethod selectionMethod = ProxySelectionMethod.SYSTEM;
    private String basicAuthUsername = "";
    private PasswordCredential basicAuthPassword = new PasswordCredential();

    public ProxySelectionMethod getSelectionMethod() {
        return selectionMethod;
    }

    public void setSelectionMethod(ProxySelectionMethod selectionMethod) {
        this.selectionMethod = selectionMethod;
    }

    public String getBasicAuthUsername() {
        return basicAuthUsername;
    }

    public void setBasicAuthUsername(String basicAuthUsername) {
        this.basicAuthUsername = basicAuthUsername;
    }

    public PasswordCredential getBasicAuthPassword() {
        return basicAuthPassword;
    }

    public void setBasicAuthPassword(PasswordCredential basicAuthPassword) {
        this.basicAuthPassword = basicAuthPassword;
    }

    /**
     * The selection method and password must be non-null here, since name() and toMap() are called
     * on them.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("selectionMethod", selectionMethod.name());
        map.put("basicAuthUsername", basicAuthUsername);
        map.put("basicAuthPassword", basicAuthPassword.toMap());
        return map;
    }

    /**
     * Each missing key keeps the default above, and a password entry that is not a Map is ignored.
     * Example: {selectionMethod=NO_PROXY} gives NO_PROXY, an empty username and a new password. An
     * unknown method name makes valueOf throw IllegalArgumentException.
     */
    public static LicenseManagerProxy fromMap(Map map) {
        LicenseManagerProxy proxy = new LicenseManagerProxy();
        Object method = map.get("selectionMethod");
        if (method != null) {
            proxy.setSelectionMethod(ProxySelectionMethod.valueOf(method.toString()));
        }
        Object username = map.get("basicAuthUsername");
        if (username != null) {
            proxy.setBasicAuthUsername(username.toString());
        }
        Object password = map.get("basicAuthPassword");
        if (password instanceof Map) {
            proxy.setBasicAuthPassword(PasswordCredential.fromMap((Map) password));
        }
        return proxy;
    }
}
