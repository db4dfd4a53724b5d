/*
 * Plain text-in, text-out chat contract that LangChainBot has AiServices implement.
 */
package t3.dataman.gui.ai;

public interface Assistant {
	String chat(String message);
}
