/*
 * Decorates another chat memory: single adds, clear and id pass straight through, and only the
 * list returned by messages can be narrowed.
 */
package t3.dataman.gui.ai;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.ChatMessageType;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.memory.ChatMemory;

import java.util.ArrayList;
import java.util.List;

// ChatMemory that, when enabled, returns only the latest system message and the last non-system message
public class SystemPreservingChatMemory implements ChatMemory {
	private final ChatMemory delegate;
	/**
	 * Static, so enable and disable switch every instance at once; it starts off.
	 */
	private static boolean enabled = false;

	public SystemPreservingChatMemory(ChatMemory delegate) {
		this.delegate = delegate;
	}

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	@Override
	public Object id() {
		return delegate.id();
	}

	@Override
	public void add(ChatMessage message) {
		delegate.add(message);
	}

	@Override
	public void add(ChatMessage... messages) {
		// Varargs and iterable adds go through the interface defaults rather than straight to the
		// delegate.
		ChatMemory.super.add(messages);
	}

	@Override
	public void add(Iterable<ChatMessage> messages) {
		ChatMemory.super.add(messages);
	}

	@Override
	public List<ChatMessage> messages() {
		List<ChatMessage> messages = delegate.messages();
		// When the switch is off or the memory is empty, the wrapped list is returned unchanged.
		if (!enabled || messages.isEmpty()) {
			return messages;
		}

		List<ChatMessage> result = new java.util.ArrayList<>();
        ChatMessage latestSystem = null;
        // The scan runs backwards, so it picks the most recent system message.
        for(int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i) instanceof SystemMessage) {
                latestSystem = messages.get(i);
                break;
            }
        }
        
        if (latestSystem != null) {
            result.add(latestSystem);
        }

        // Example: S1, U1, A1, S2, U2 gives S2, U2; if the last message is S2 itself, only S2 is
        // returned, because it is not added twice.
        ChatMessage last = messages.get((messages.size() -1));
        if(!(last.type() == ChatMessageType.SYSTEM)) result.add(last);
		return result;
	}

	@Override
	public void clear() {
		delegate.clear();
	}
}
