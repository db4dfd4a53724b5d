package t3.dataman.gui.prompt;

/**
 * One message of a chat: its role and its text.
 */
public class ChatMessage2 {
    private final MessageRole role;
    private final String content;

    /**
     * Both values are fixed once built; neither is checked for null.
     */
    public ChatMessage2(MessageRole role, String content) {
        this.role = role;
        this.content = content;
    }

    public MessageRole getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
