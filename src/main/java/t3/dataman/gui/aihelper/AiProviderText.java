/*
 * User-facing notice strings for the three AI providers, held as interface constants, which are
 * implicitly public, static and final. Each key notice embeds its provider's address in an HTML
 * anchor; each data notice states that only collection names, field names and field types are
 * sent.
 */
package t3.dataman.gui.aihelper;

public interface AiProviderText {
    String OPENAI_KEYS_URL = "https://platform.openai.com/account/api-keys";
    /**
     * The same address constant is used as both the link target and the link text, so the two
     * always match.
     */
    String OPENAI_KEY_NOTICE = "To use the AI helper it is necessary to provide an OpenAI API key, " +
        "which requires a pre-existing account and can be generated at this URL: " +
        "<a href=\"" + OPENAI_KEYS_URL + "\">" +
        OPENAI_KEYS_URL +
        "</a>";
    String OPENAI_DATA_NOTICE = "Please note that the following information will be sent via HTTPS to OpenAI’s services " +
        "on each AI Helper request: collection names, field names, and field types. " +
        "Your documents and field values will remain local and will NOT be sent to OpenAI or to any third party.";
    String AZURE_PORTAL_URL = "https://portal.azure.com";
    /**
     * Unlike the other key notices, this one uses "here" as the link text instead of the address.
     */
    String AZURE_KEY_NOTICE = "Provide an Azure AI API key, which requires a pre-existing account and can be generated " +
        "<a href=\"" + AZURE_PORTAL_URL + "\">here</a>";
    String AZURE_DATA_NOTICE = "Please note that the following information will be sent via HTTPS to Azure AI’s services " +
        "on each AI Helper request: collection names, field names, and field types. " +
        "Your documents and field values will remain local and will NOT be sent to Azure AI or to any third party.";
    String ANTHROPIC_KEYS_URL = "https://console.anthropic.com/settings/keys";
    String ANTHROPIC_KEY_NOTICE = "To use the AI helper it is necessary to provide an Anthropic API key, " +
        "which requires a pre-existing account and can be generated at this URL: " +
        "<a href=\"" + ANTHROPIC_KEYS_URL + "\">" +
        ANTHROPIC_KEYS_URL +
        "</a>";
    String ANTHROPIC_DATA_NOTICE = "Please note that the following information will be sent via HTTPS to Anthropic’s services " +
        "on each AI Helper request: collection names, field names, and field types. " +
        "Your documents and field values will remain local and will NOT be sent to Anthropic or to any third party.";
}
