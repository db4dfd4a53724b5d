package t3.utils.connman.aihelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.utils.ai.CryptoEngine;
import t3.utils.gui.EnumComboBox;
import t3.utils.gui.preferences.AiHelperPreferencesPage;
import t3.utils.settings.groups.AiSettings;
import t3.utils.settings.groups.FileSettingsBackend;

/** The AI Helper page of Preferences, and the keys it stores. */
class AiHelperPreferencesPageTest {

    private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                find(composite, type, found);
            }
        }
        return found;
    }

    @Test
    void storesTheSettingsWithEncryptedKeysThatComeBackAfterARestart() throws Exception {
        Path file = Files.createTempFile("ai-settings", ".json");
        Files.writeString(file, "{}");
        AiSettings.initialize(new FileSettingsBackend(file));
        Shell shell = new Shell(Display.getDefault());
        try {
            AiHelperPreferencesPage page = new AiHelperPreferencesPage(shell);
            page.createControl();
            for (Button button : find(shell, Button.class, new ArrayList<>())) {
                if (button.getText().startsWith("Enable")) {
                    button.setSelection(true);
                }
            }
            List<EnumComboBox> combos = find(shell, EnumComboBox.class, new ArrayList<>());
            combos.get(0).setSelectedValue(AiModel.CLAUDEAI);
            combos.get(1).setSelectedValue(TemperatureLevel.MEDIUM);
            for (ApiKeyPanel panel : find(shell, ApiKeyPanel.class, new ArrayList<>())) {
                panel.getKeyText().setText("key-" + panel.provider.name());
                if (panel instanceof AzureApiKeyPanel azure) {
                    azure.getEndpointField().setText("https://example.openai.azure.com");
                    azure.getDeploymentField().setText("orders-gpt");
                }
            }
            page.save();
        } finally {
            shell.dispose();
        }

        assertFalse(Files.readString(file).contains("key-CLAUDEAI"), "keys are stored encrypted");
        AiSettings.initialize(new FileSettingsBackend(file));
        AiSettings settings = AiSettings.getInstance();
        assertTrue(settings.isAiHelperEnabled());
        assertTrue(settings.isAiHelperMongoMcpEnabled());
        assertEquals(AiModel.CLAUDEAI, settings.getAiHelperModel());
        assertEquals(TemperatureLevel.MEDIUM, settings.getAiHelperTemperature());
        assertEquals("key-CLAUDEAI", settings.getClaudeAiSettings().getSecret().asString());
        assertEquals("orders-gpt", settings.getAzureAiSettings().getDeployment());

        // A new master key: the stored keys are encrypted again under it.
        CryptoEngine old = CryptoEngine.getInstance();
        CryptoEngine fresh = new CryptoEngine(old.generateKey());
        AiHelperUtils.convertPasswords(old, fresh);
        try {
            CryptoEngine.setInstance(fresh);
            AiSettings.initialize(new FileSettingsBackend(file));
            assertEquals("key-OPENAI", AiSettings.getInstance().getOpenAiSettings().getSecret().asString());
            assertEquals("key-AZUREAI", AiSettings.getInstance().getAzureAiSettings().getSecret().asString());
            assertEquals("key-CLAUDEAI", AiSettings.getInstance().getClaudeAiSettings().getSecret().asString());
        } finally {
            CryptoEngine.setInstance(old);
        }
    }
}
