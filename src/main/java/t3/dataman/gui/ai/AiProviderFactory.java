/*
 * Maps the AI model chosen in the passed settings to a chat provider: OPENAI gives an OpenAI
 * provider, CLAUDEAI a Claude provider, and any other model an Azure provider, each built from
 * AiSettings.getInstance().
 */
package t3.dataman.gui.ai;

import t3.utils.connman.aihelper.AiModel;
import t3.dataman.gui.prompt.AzureChatProvider;
import t3.dataman.gui.prompt.ChatProvider;
import t3.dataman.gui.prompt.ClaudeChatProvider;
import t3.dataman.gui.prompt.OpenAiChatProvider;
import t3.utils.settings.groups.AiSettings;

public class AiProviderFactory {
	public static ChatProvider createProvider(final AiSettings aiSettings) {
		final AiModel aiModel = aiSettings.getAiHelperModel();
		if (aiModel.equals(AiModel.OPENAI)) {
			return new OpenAiChatProvider(AiSettings.getInstance());
		} else if (aiModel.equals(AiModel.CLAUDEAI)) {
			return new ClaudeChatProvider(AiSettings.getInstance());
		}
		return new AzureChatProvider(AiSettings.getInstance());
	}
}
