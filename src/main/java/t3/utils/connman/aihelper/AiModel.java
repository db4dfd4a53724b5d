/*
 * Enumerates the AI providers the helper supports. Each one bundles a model string, a provider
 * display name, a key-management URL, help text containing HTML and a privacy notice, all fixed at
 * construction and read through getters. ApiKeyPanel builds its "<provider> API Key:" label from
 * the provider name. It shows the help text in a Link whose listener is given apiUrl, and shows
 * the notice in an info box.
 */
package t3.utils.connman.aihelper;

public enum AiModel {

    OPENAI("gpt-4o", "OpenAI", "https://platform.openai.com/account/api-keys",
            "To use the AI helper it is necessary to provide an OpenAI API key, which requires a pre-existing account and can be generated at this URL: <a href=\"https://platform.openai.com/account/api-keys\">https://platform.openai.com/account/api-keys</a>",
            "Please note that the following information will be sent via HTTPS to OpenAI’s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to OpenAI or to any third party."),

    /**
     * Matched by identity in ApiKeyPanel.buildNoticeRow, where the notice spans two columns for
     * this constant. Its key is loaded by AzureApiKeyPanel.loadKey, because the base loadKey reads
     * only OpenAI and Claude settings.
     */
    AZUREAI("Azure AI", "AzureAI", "https://portal.azure.com",
            "Provide an Azure AI API key, which requires a pre-existing account and can be generated <a href=\"https://portal.azure.com\">here</a>",
            "Please note that the following information will be sent via HTTPS to Azure AI’s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to Azure AI or to any third party."),

    CLAUDEAI("claude-opus-4-1-20250805", "Anthropic", "https://console.anthropic.com/settings/keys",
            "To use the AI helper it is necessary to provide an Anthropic API key, which requires a pre-existing account and can be generated at this URL: <a href=\"https://console.anthropic.com/settings/keys\">https://console.anthropic.com/settings/keys</a>",
            "Please note that the following information will be sent via HTTPS to Anthropic’s services on each AI Helper request: collection names, field names, and field types. Your documents and field values will remain local and will NOT be sent to Anthropic or to any third party.");


    private final String model;
    private final String providerName;
    private final String apiUrl;

    /**
     * Rendered as the text of an SWT Link, so only the <a> part is clickable. The click listener
     * is built with apiUrl rather than with the href, so the embedded address and apiUrl should
     * name the same place.
     */
    private final String apiDocumentationInfo;

    private final String notificationInfo;

    AiModel(String model, String providerName, String apiUrl, String apiDocumentationInfo, String notificationInfo) {
        this.model = model;
        this.providerName = providerName;
        this.apiUrl = apiUrl;
        this.apiDocumentationInfo = apiDocumentationInfo;
        this.notificationInfo = notificationInfo;
    }

    public String getModel() {
        return model;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiDocumentationInfo() {
        return apiDocumentationInfo;
    }

    public String getNotificationInfo() {
        return notificationInfo;
    }
}
