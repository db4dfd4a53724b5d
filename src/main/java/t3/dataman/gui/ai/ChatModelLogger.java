/*
 * Writes each chat request and response that the model reports to it into the tinylog info log, as
 * a LangChain4j ChatModelListener: first the request's messages and parameters, then the reply's
 * AI message and metadata.
 */
package t3.dataman.gui.ai;

import dev.langchain4j.model.chat.listener.ChatModelListener;
import dev.langchain4j.model.chat.listener.ChatModelRequestContext;
import dev.langchain4j.model.chat.listener.ChatModelResponseContext;

import org.pmw.tinylog.Logger;

class ChatModelLogger implements ChatModelListener {

	final LangChainBot target;

	ChatModelLogger(LangChainBot target) {
		this.target = target;
	}

	@Override
	public void onRequest(ChatModelRequestContext requestContext) {
    
      Logger.info( "--- ChatModelListener intercepts the Request ---");
      // Messages and parameters are logged in full through toString, so the prompt contents appear
      // in the log on every call.
      Logger.info("request.messages: " + requestContext.chatRequest().messages().toString());
    
    
      Logger.info("request.parameters: " + requestContext.chatRequest().parameters().toString());       	
	}

	@Override
	public void onResponse(ChatModelResponseContext responseContext) {
    	Logger.info( "--- ChatModelListener intercepts the Response ---");
    	Logger.info("Response.aiMessage: " + responseContext.chatResponse().aiMessage().toString());
    	Logger.info("Response.metadata: " + responseContext.chatResponse().metadata().toString());       	
	}	
}
