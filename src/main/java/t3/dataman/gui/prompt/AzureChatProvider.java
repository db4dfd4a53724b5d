/*
 * Reads the Azure AI credential, deployment name and endpoint, plus the temperature stored for the
 * Azure model, from the settings once at construction. The ChatProvider getters then return these
 * values unchanged.
 */
package t3.dataman.gui.prompt;

import t3.utils.connman.aihelper.AiModel;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.settings.groups.AiSettings;

public class AzureChatProvider implements ChatProvider{

    private final PasswordCredential secret;
    private final String model;
    private final String endpoint;
    private final Double temperature;


    public AzureChatProvider(AiSettings aiSettings) {
        this.secret = aiSettings.getAzureAiSettings().getSecret();
        // The deployment name from the Azure settings serves as the model, while the other
        // providers take the shared helper model setting.
        this.model = aiSettings.getAzureAiSettings().getDeployment();
        this.endpoint = aiSettings.getAzureAiSettings().getEndpoint();
        this.temperature =  aiSettings.getAiHelperTemperature().getTemperature(AiModel.AZUREAI);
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
        return endpoint;
    }

    @Override
    public boolean isAzure() {
        // Callers can use this to know getEndpoint() holds a value from settings.
        return true;
    }

    @Override
    public Double getTemperature() {
        return this.temperature;
    }
}
