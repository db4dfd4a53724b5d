package t3.tooling;

import t3.utils.tools.ToolHandle;

/**
 * Finds an external program by name.
 */
public interface ToolProvider {
    /**
     * @return the tool, or null when it cannot be found
     */
    ToolHandle findTool(String toolName);
}
