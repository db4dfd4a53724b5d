package t3.utils.ai;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppPaths;
import t3.utils.connman.aihelper.OpenAiSettings;

class SecretsTest {

    @TempDir
    Path dataDir;

    @BeforeEach
    void useTemporaryDataFolder() {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        CryptoEngine.setInstance(null);
    }

    @AfterEach
    void reset() {
        CryptoEngine.setInstance(null);
        System.clearProperty(AppPaths.DATA_DIR_PROPERTY);
    }

    @Test
    void storedApiKeyDecryptsToTheSameTextAfterARestart() {
        OpenAiSettings settings = new OpenAiSettings();
        settings.setSecretText("sk-secret-ключ");
        Map stored = settings.toMap();
        byte[] encrypted = Base64.getDecoder().decode((String) stored.get("encryptedPassword"));
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("sk-secret"));

        // a new start reads the master key back from the key store in the data folder
        CryptoEngine.setInstance(null);
        OpenAiSettings restored = OpenAiSettings.fromMap(stored);
        assertEquals("sk-secret-ключ", restored.getSecret().asString());
        restored.getSecret().withValue(chars -> assertArrayEquals("sk-secret-ключ".toCharArray(), chars));
    }

    @Test
    void wrongKeyFails() {
        OpenAiSettings settings = new OpenAiSettings();
        settings.setSecretText("sk-secret");
        CryptoEngine.setInstance(new CryptoEngine(CryptoEngine.getInstance().generateKey()));
        assertThrows(IllegalStateException.class, () -> settings.getSecret().asString());
    }

    @Test
    void saltedEncryptionNeedsTheSameKeyAndSalt() {
        byte[] salt = "salt".getBytes(StandardCharsets.US_ASCII);
        CryptoEngine engine = CryptoEngine.getInstance();
        byte[] encrypted = engine.encrypt("storage-key".toCharArray(), salt);
        assertArrayEquals("storage-key".toCharArray(), engine.decrypt(encrypted, salt));
        assertNull(engine.decrypt(encrypted, "other".getBytes(StandardCharsets.US_ASCII)));
        assertNull(new CryptoEngine(engine.generateKey()).decrypt(encrypted, salt));
    }
}
