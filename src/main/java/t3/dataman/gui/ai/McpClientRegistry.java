package t3.dataman.gui.ai;

import dev.langchain4j.mcp.client.DefaultMcpClient;
import dev.langchain4j.mcp.client.McpClient;
import dev.langchain4j.mcp.client.transport.stdio.StdioMcpTransport;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import t3.installer.McpLaunchConfig;
import t3.installer.McpLaunchConfigFactory;
import t3.utils.AppPaths;
import t3.utils.Platform;

public final class McpClientRegistry {
    

    // ConcurrentHashMap protects against race conditions
    // and guarantees thread-safety.
    private static final ConcurrentHashMap<String, McpClient> REGISTRY = new ConcurrentHashMap<>();

    
    private McpClientRegistry() {
        // Prevents instantiation
    }


    /**
     * Closes every cached client and empties the cache; a failing close is logged and skipped so
     * the rest still get closed before the clear.
     */
    public static void closeAll() {
        // Closing a client ends the process it started (npx, or the bundle's launcher), not the
        // server that process started in turn: those are stopped once the clients are closed.
        List<ProcessHandle> servers = ProcessHandle.current().descendants()
                .filter(p -> p.info().commandLine().orElse("").contains("mongodb-mcp-server")).toList();
        for (Map.Entry<String, McpClient> entry : REGISTRY.entrySet()) {
            McpClient client = entry.getValue();
            try {
                client.close();
            } catch (Exception e) {
                Logger.error("[McpClientRegistry] Error closing McpClient, Error: " + e.getMessage());
            }
        }
        // Clearing after the loop means a later getOrCreateClient starts a fresh server process
        // for the same connection string.
        REGISTRY.clear();
        servers.forEach(ProcessHandle::destroy);
    }



    /**
     * Returns a valid MCP client for the given connection string.
     * Uses local settings on ARM64 hosts, and npx on other architectures.
     *
     * @param connectionString MongoDB connection string
     * @param logEvents        Whether to log MCP events
     * @return McpClient instance
     */
    public static McpClient getOrCreateClient(String connectionString, boolean logEvents) {
        // A blank string (for example "   ") is rejected here, so it never becomes a cache key or
        // launches a server.
        if (connectionString == null || connectionString.trim().isEmpty()) {
        	throw new IllegalArgumentException("Connection string cannot be null or empty.");
        }

        // On aarch64 hosts the launch command comes from local settings; elsewhere it runs through
        // npx. Both paths share one cache keyed by connection string.
        if (isArm64Host()) {
            return createWithLocalSettings(connectionString, logEvents);
        } else {
            return createWithNpx(connectionString, logEvents);
        }
    }

    
	private static boolean isArm64Host() {
		return Platform.isAarch64();
	}

	
	private static McpClient createWithLocalSettings(String connectionString, boolean logEvents) {
		// computeIfAbsent builds at most one client per connection string; later calls return the
		// cached one, and their logEvents flag is ignored.
		return REGISTRY.computeIfAbsent(connectionString, key -> {
		    
		    Path commonSettingsPath = AppPaths.getDataDirectory();
		    if( commonSettingsPath == null) {
		    	String msg =  "Common settings path unavailable. Failed to run MCP server.";
		    	Logger.error(msg);
		    	// Throwing inside computeIfAbsent leaves no entry behind, so the next call tries
		    	// again.
		    	throw new IllegalArgumentException(msg);
		    }

		    McpLaunchConfig config =
	        		McpLaunchConfigFactory.create(commonSettingsPath, key);

		    StdioMcpTransport transport = new StdioMcpTransport
		    		.Builder()
		            .command(config.getCommand())
		            .environment(config.getEnvironment())
		            .logEvents(logEvents)
		            .build();

      	    return new DefaultMcpClient.Builder()
                .transport(transport)
                .build();
		});
	}


    
	/**
	 * Runs the server pinned to 1.2.0 in read-only mode, passing the connection string only
	 * through the environment. Clients are cached like the local-settings path.
	 */
	public static McpClient createWithNpx(String connectionString, boolean logEvents) {

		return REGISTRY.computeIfAbsent(connectionString, key -> {
	        StdioMcpTransport transport = new StdioMcpTransport.Builder()
	            .command(List.of("npx", "-y", "mongodb-mcp-server@1.2.0", "--readOnly"))
	            .environment(Map.of("MDB_MCP_CONNECTION_STRING", key))
	            .logEvents(logEvents)
	            .build();

	        return new DefaultMcpClient.Builder()
	            .transport(transport)
	            .build();		
		});
	}




	/**
	 * Retrieves an existing MCP client for the given connection string,
	 * or creates and registers a new one if not already present.
	 *
	 * @param connectionString MongoDB connection string
	 * @return McpClient instance
	 */
	public static McpClient getClient(String connectionString) {
		// Event logging is off for clients obtained this way, unless an earlier call already
		// cached the same connection string with logging on.
		return getOrCreateClient(connectionString, false);
	}

}
