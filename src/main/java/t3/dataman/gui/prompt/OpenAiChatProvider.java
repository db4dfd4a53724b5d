package t3.dataman.gui.prompt;

import t3.utils.connman.aihelper.AiModel;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.settings.groups.AiSettings;

public class OpenAiChatProvider implements ChatProvider {

    private final PasswordCredential secret;
    private final String model;
    private final Double temperature;


    /**
     * Model comes from the shared helper model setting; temperature is looked up for the OPENAI
     * entry.
     */
    public OpenAiChatProvider(AiSettings aiSettings) {
        this.secret = aiSettings.getOpenAiSettings().getSecret();
        this.model = aiSettings.getAiHelperModel().getModel();
        this.temperature =  aiSettings.getAiHelperTemperature().getTemperature(AiModel.OPENAI);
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
        // Always null, matching isAzure() returning false.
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
