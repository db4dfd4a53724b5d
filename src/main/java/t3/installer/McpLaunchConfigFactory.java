/*
 * Turns a data directory and a connection string into an McpLaunchConfig. It resolves the node
 * binary and the server launcher under <data>/mcpserver, ensures the logs directory exists and
 * prunes old logs there, and checks that both executables exist. It then assembles the command
 * line and the environment map. Bad input or missing files throw, while log-pruning failures are
 * only logged.
 */
package t3.installer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

/**
 * Builds the launch configuration required to start the MCP server process.
 */
public final class McpLaunchConfigFactory {

    private McpLaunchConfigFactory() {
    }

    public static McpLaunchConfig create(Path commonSettingsPath, String mongoUri)
    {
        Objects.requireNonNull(commonSettingsPath, "commonSettingsPath must not be null");

        // Null, empty and whitespace-only strings are all rejected before any file-system work.
        if (mongoUri == null || mongoUri.trim().isEmpty())
        {
            throw new IllegalArgumentException("MDB_MCP_CONNECTION_STRING is not set.");
        }

        Path mcpServerPath = commonSettingsPath.resolve("mcpserver");
        Path nodePath = mcpServerPath.resolve("local_node").resolve("bin").resolve("node");
        Path indexJsPath = mcpServerPath.resolve("node_modules").resolve(".bin").resolve("mongodb-mcp-server");

        Path logsDir = mcpServerPath.resolve("logs");

        try
        {
            // Created before pruning and before the command is built, since the same path is
            // cleaned now and handed to the server as its log location.
            Files.createDirectories(logsDir);
        } catch (IOException e)
        {
            throw new IllegalStateException("Failed to create log directory: " + logsDir, e);
        }

        // Pruning runs even if the binary check below then throws.
        cleanOldLogs(logsDir);
        requireBinaries(nodePath, indexJsPath);

        // For data directory /d the list reads: /d/mcpserver/local_node/bin/node,
        // --trace-warnings, /d/mcpserver/node_modules/.bin/mongodb-mcp-server, --transport, stdio,
        // --loggers, disk, --loggers, stderr, --loggers, mcp.
        List<String> processCommandList = buildArguments(nodePath, indexJsPath);
        Map<String, String> env = buildEnvironment(mongoUri, logsDir);

        return new McpLaunchConfig(processCommandList, env, logsDir);
    }

    private static void requireBinaries(Path nodePath, Path indexJsPath)
    {
        if (!Files.exists(nodePath))
        {
            throw new IllegalStateException("Node binary not found at: " + nodePath);
        }

        if (!Files.exists(indexJsPath))
        {
            throw new IllegalStateException("MCP server binary not found at: " + indexJsPath);
        }
    }

    private static void cleanOldLogs(Path logsDir)
    {
        try
        {
            int deleted = new LogRetentionCleaner(logsDir, LogRetentionCleaner.DEFAULT_RETENTION_DAYS).deleteOldLogs();
            Logger.debug("Deleted {} old MCP log files from {}", deleted, logsDir);
        } catch (IOException e)
        {
            Logger.warn(e, "Failed to clean MCP logs at {}", logsDir);
        }
    }

    @NotNull
    private static Map<String, String> buildEnvironment(String mongoUri, Path logsDir)
    {
        // Holds only these three keys, in a new HashMap for each call, so no two launches share a
        // map.
        Map<String, String> env = new HashMap<>();
        env.put("MDB_MCP_CONNECTION_STRING", mongoUri);
        // Always requests read-only mode; no parameter can change it.
        env.put("MDB_MCP_READ_ONLY", "true");
        env.put("MDB_MCP_LOG_PATH", logsDir.toString());
        return env;
    }

    @NotNull
    private static List<String> buildArguments(Path nodePath, Path indexJsPath)
    {
        List<String> processCommandList = new ArrayList<>();
        processCommandList.add(nodePath.toString());
        // A Node.js option, so it goes before the script: after it, with no connection string
        // ahead, the server would take it for one.
        processCommandList.add("--trace-warnings");
        processCommandList.add(indexJsPath.toString());

        // The connection string goes only in the environment: in the argument list other local
        // users could read its credentials.
        processCommandList.add("--transport");
        processCommandList.add("stdio");
        processCommandList.add("--loggers");
        processCommandList.add("disk");
        processCommandList.add("--loggers");
        processCommandList.add("stderr");

        processCommandList.add("--loggers");
        processCommandList.add("mcp");

        return processCommandList;
    }

}
