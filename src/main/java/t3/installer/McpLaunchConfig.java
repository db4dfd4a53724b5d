package t3.installer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * How to start the MCP server process: its command line, its environment and its log folder.
 */
public final class McpLaunchConfig {
    private final List<String> command;
    private final Map<String, String> environment;
    private final Path logsDir;

    /**
     * The command list and environment map are kept as passed, not copied, so later changes to
     * them show here.
     */
    public McpLaunchConfig(List<String> command, Map<String, String> environment, Path logsDir) {
        this.command = command;
        this.environment = environment;
        this.logsDir = logsDir;
    }

    public List<String> getCommand() {
        return command;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }
}
