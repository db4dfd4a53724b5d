package t3.dataman.gui.prompt;

/**
 * Role of a message in the chat.
 */
public enum MessageRole {
    /**
     * Sent as a system prompt in Azure requests but as an assistant turn to Anthropic.
     */
    SYSTEM,
    USER
}
