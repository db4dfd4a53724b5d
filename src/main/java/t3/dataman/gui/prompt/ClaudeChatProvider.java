/*
 * Takes the Claude credential, the shared helper model name and the Claude temperature from the
 * settings at construction, and returns them from the ChatProvider getters. It reports itself as
 * non-Azure.
 */
package t3.dataman.gui.prompt;

import t3.utils.connman.aihelper.AiModel;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.settings.groups.AiSettings;

public class ClaudeChatProvider implements ChatProvider {

    private final PasswordCredential secret;
    private final String model;
    private final Double temperature;

    public ClaudeChatProvider(AiSettings aiSettings) {
        this.secret = aiSettings.getClaudeAiSettings().getSecret();
        // The model comes from the shared helper model setting, the same source OpenAiChatProvider
        // uses, not from the Claude settings group.
        this.model = aiSettings.getAiHelperModel().getModel();
        this.temperature = aiSettings.getAiHelperTemperature().getTemperature(AiModel.CLAUDEAI);
    }

    @Override
    public PasswordCredential getSecret() {
        return this.secret;
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public String getEndpoint() {
        // No endpoint here; callers must not rely on a non-null value unless isAzure()
        // is true.
        return null;
    }

    @Override
    public boolean isAzure() {
        return false;
    }

    @Override
    public Double getTemperature() {
        return this.temperature;
    }
}
