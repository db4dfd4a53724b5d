/*
 * Collects system and user messages in insertion order through chainable add methods. It then
 * translates the same list into the request types of the Azure OpenAI client or the Anthropic
 * client, keeping the order. Lookups return the first message of a role, or null when there is
 * none.
 */
package t3.dataman.gui.prompt;

import com.anthropic.models.messages.MessageParam;
import com.azure.ai.openai.models.ChatRequestMessage;
import com.azure.ai.openai.models.ChatRequestSystemMessage;
import com.azure.ai.openai.models.ChatRequestUserMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessages {
    private final List<ChatMessage2> messages;

    public ChatMessages() {
        this.messages = new ArrayList<>();
    }

    public ChatMessages addUserMessage(String message) {
        messages.add(new ChatMessage2(MessageRole.USER,message));
        return this;
    }

    /**
     * Only the first USER message is returned; any later user messages are not seen here.
     */
    public String getUserText() {
        for (ChatMessage2 chatMessage : messages) {
            if (MessageRole.USER.equals(chatMessage.getRole())) {
                return chatMessage.getContent();
            }
        }
        return null;
    }

    /**
     * Several system messages may be added, but getSystemMessage returns only the first.
     */
    public ChatMessages addSystemMessage(String message) {
        messages.add(new ChatMessage2(MessageRole.SYSTEM,message));
        return this;
    }

    public ChatMessage2 getSystemMessage() {
        for (ChatMessage2 chatMessage : messages) {
            if (MessageRole.SYSTEM.equals(chatMessage.getRole())) {
                return chatMessage;
            }
        }
        return null;
    }

    public List<ChatRequestMessage> toAzureMessages() {
        List<ChatRequestMessage> chatRequestMessages = new ArrayList<>();

        for (ChatMessage2 chatMessage : this.messages) {
            // The switch has no default branch. Each current MessageRole has a case, so every
            // message yields exactly one request message. A role added to the enum later would
            // produce nothing here.
            switch (chatMessage.getRole()) {
                case USER:
                    chatRequestMessages.add(new ChatRequestUserMessage(chatMessage.getContent()));
                    break;
                case SYSTEM:
                    chatRequestMessages.add(new ChatRequestSystemMessage(chatMessage.getContent()));
                    break;
            }
        }
        return chatRequestMessages;
    }

    public List<MessageParam> toAnthropicMessages() {
        List<MessageParam> anthropicMessages = new ArrayList<>();
        for (ChatMessage2 chatMessage : this.messages) {
            switch (chatMessage.getRole()) {
                case USER:
                    anthropicMessages.add(MessageParam.builder()
                        .role(MessageParam.Role.USER)
                        .content(chatMessage.getContent())
                        .build());
                    break;
                case SYSTEM:
                    // SYSTEM entries go to Anthropic with the ASSISTANT role and keep their
                    // position among the user messages.
                    anthropicMessages.add(MessageParam.builder()
                        .role(MessageParam.Role.ASSISTANT)
                        .content(chatMessage.getContent())
                        .build());
                    break;
            }
        }
        return anthropicMessages;
    }
}
