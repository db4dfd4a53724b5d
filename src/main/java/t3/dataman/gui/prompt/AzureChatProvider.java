package t3.dataman.gui.prompt;

import t3.utils.connman.aihelper.AiModel;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.settings.groups.AiSettings;

public class AzureChatProvider implements ChatProvider{

    private final PasswordCredential context;
    private final String model;
    private final String deployment;
    private final Double temperature;


    /**
     * Unlike the other providers, credential, model and deployment all come from the Azure
     * settings group.
     */
    public AzureChatProvider(AiSettings aiSettings) {
        this.context = aiSettings.getAzureAiSettings().getSecret();
        this.model = aiSettings.getAzureAiSettings().getDeployment();
        this.deployment = aiSettings.getAzureAiSettings().getEndpoint();
        this.temperature =  aiSettings.getAiHelperTemperature().getTemperature(AiModel.AZUREAI);
    }

    @Override
    public PasswordCredential getContext() {
        return this.context;
    }

    @Override
    public String getModel2() {
        return this.model;
    }

    @Override
    public String getDeployment() {
        return deployment;
    }

    @Override
    public boolean isAzure() {
        // Callers can use this to know getDeployment() holds a value from settings.
        return true;
    }

    @Override
    public Double getTemperature2() {
        return this.temperature;
    }
}
