package t3.dataman.gui.ai;

import com.google.common.base.Strings;

import app.utils.connman.ConnectionInfo;
import t3.dataman.gui.prompt.ChatMessages;
import t3.dataman.gui.prompt.ChatProvider;
import t3.dataman.gui.prompt.ClaudeChatProvider;

/**
 * A chat backend that the GUI can test with isReady, then initialize, before it calls chat.
 */
public interface AiChatProvider {

	default void setToolsEnabled(boolean enabled) {}

	boolean isReady();

	/**
	 * Claude needs a key and a model. Other providers need only a key, unless they are Azure,
	 * which also needs an endpoint and a model (its deployment).
	 */
	default boolean isUsable(ChatProvider provider) {
		boolean isKeySet = provider.getSecret().isSet();
		boolean isModelSet = !Strings.isNullOrEmpty(provider.getModel());
		if (provider instanceof ClaudeChatProvider) {
			return isKeySet && isModelSet;
		}
		return isKeySet && (!provider.isAzure() || (!Strings.isNullOrEmpty(provider.getEndpoint()) && isModelSet));
	}

	default void configure(ConnectionInfo connectionInfo, String databaseName) {}

	default void refreshTools() {}

	void initialize();

	String chat(ChatMessages chatMessages);
}
