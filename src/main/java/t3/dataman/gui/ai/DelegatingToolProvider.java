/*
 * A fixed tool provider that is handed to the assistant once and whose real source can be swapped
 * later; with no delegate it returns an empty tool result.
 */
package t3.dataman.gui.ai;

import dev.langchain4j.service.tool.ToolProvider;
import dev.langchain4j.service.tool.ToolProviderRequest;
import dev.langchain4j.service.tool.ToolProviderResult;

import java.util.HashMap;

public class DelegatingToolProvider implements ToolProvider {
	/**
	 * Volatile, so a delegate set on one thread is seen by the next provideTools call.
	 */
	private volatile ToolProvider delegate;

	@Override
	public ToolProviderResult provideTools(ToolProviderRequest toolProviderRequest) {
		if (delegate == null) {
			return ToolProviderResult.builder().addAll(new HashMap<>()).build();
		}
		return delegate.provideTools(toolProviderRequest);
	}

	public void setDelegate(ToolProvider delegate) {
		this.delegate = delegate;
	}
}
