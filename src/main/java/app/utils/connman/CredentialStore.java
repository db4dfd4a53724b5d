/*
 * Keeps each connection's secrets in memory as a map from the store key to named values. The typed
 * getters and setters share the two synchronized private methods, so one lock guards the whole
 * map. Each getter casts to the type that its own setter stores.
 */
package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import t3.utils.ai.credential.PasswordCredential;

/**
 * Secrets and certificate paths of connections, by the connection's store key, for the secrets a
 * connection does not keep in itself.
 */
public enum CredentialStore {
    INSTANCE;

    /**
     * These names are the inner keys of one connection's entry. The getters' casts hold because
     * each name is written only by the setter of the matching type.
     */
    private static final String PASSWORD = "password";
    private static final String SSH_PASSWORD = "sshPassword";
    private static final String ROOT_CA_PATH = "rootCAPath";
    private static final String CLIENT_CERT_PATH = "clientCertPath";
    private static final String SSL_CLIENT_CERT_PASSWORD = "sslClientCertPassword";
    private static final String SESSION_TOKEN = "sessionToken";

    /**
     * Maps a store key to the named values for that key. An inner map stays in place, even when
     * empty, after its last value is removed.
     */
    private final Map<String, Map<String, Object>> entries = new HashMap<>();

    /**
     * Returns null both when the key has no entry and when the entry has no value under the name.
     */
    private synchronized Object get(String key, String name) {
        Map<String, Object> entry = entries.get(key);
        return entry == null ? null : entry.get(name);
    }

    private synchronized void set(String key, String name, Object value) {
        // Setting null removes the value, so a later get returns null, as it does for a name that
        // was never set.
        if (value == null) {
            Map<String, Object> entry = entries.get(key);
            if (entry != null) {
                entry.remove(name);
            }
        } else {
            // The inner map is created on the first non-null value for a key.
            entries.computeIfAbsent(key, k -> new HashMap<>()).put(name, value);
        }
    }

    public PasswordCredential getPassword(String key) {
        return (PasswordCredential) get(key, PASSWORD);
    }

    public void setPassword(String key, PasswordCredential password) {
        set(key, PASSWORD, password);
    }

    public PasswordCredential getSshPassword(String key) {
        return (PasswordCredential) get(key, SSH_PASSWORD);
    }

    public void setSshPassword(String key, PasswordCredential password) {
        set(key, SSH_PASSWORD, password);
    }

    public String getRootCAPath(String key) {
        return (String) get(key, ROOT_CA_PATH);
    }

    public void setRootCAPath(String key, String path) {
        set(key, ROOT_CA_PATH, path);
    }

    public String getClientCertPath(String key) {
        return (String) get(key, CLIENT_CERT_PATH);
    }

    public void setClientCertPath(String key, String path) {
        set(key, CLIENT_CERT_PATH, path);
    }

    public PasswordCredential getSSLClientCertPassword(String key) {
        return (PasswordCredential) get(key, SSL_CLIENT_CERT_PASSWORD);
    }

    public void setSSLClientCertPassword(String key, PasswordCredential password) {
        set(key, SSL_CLIENT_CERT_PASSWORD, password);
    }

    public String getSessionToken(String key) {
        return (String) get(key, SESSION_TOKEN);
    }

    public void setSessionToken(String key, String token) {
        set(key, SESSION_TOKEN, token);
    }
}
