package t3.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

import t3.utils.AppPaths;

/** The MCP server bundle: installed and validated, then launched with its old logs cut away. */
class McpBundleInstallerTest {

    @Test
    void installsTheBundleAndLaunchesItsServer() throws Exception {
        Path data = AppPaths.getDataDirectory();
        Path server = data.resolve("mcpserver");
        FileHelper.deleteTree(server);

        new McpBundleInstaller().installBundle();

        assertEquals("1.0.0", Files.readString(server.resolve("version.txt")).trim());
        assertTrue(McpBundleInstaller.isInstallCurrent(server, McpBundleInstaller.BUNDLE_VERSION));
        assertFalse(Files.exists(data.resolve("t3-install-resources")), "the extracted resources are cleaned up");

        Path logs = Files.createDirectories(server.resolve("logs"));
        Path old = logs.resolve("old_log");
        Path recent = logs.resolve("recent_log");
        Path other = logs.resolve("other.log");
        for (Path log : new Path[] {old, recent, other}) {
            Files.writeString(log, "x");
        }
        Instant now = Instant.now();
        Files.setLastModifiedTime(old, FileTime.from(now.minus(8, ChronoUnit.DAYS)));
        Files.setLastModifiedTime(recent, FileTime.from(now.minus(6, ChronoUnit.DAYS)));
        Files.setLastModifiedTime(other, FileTime.from(now.minus(30, ChronoUnit.DAYS)));

        McpLaunchConfig config = McpLaunchConfigFactory.create(data, "mongodb://127.0.0.1:27017/");

        assertFalse(Files.exists(old), "a log older than seven days is deleted");
        assertTrue(Files.exists(recent));
        assertTrue(Files.exists(other), "only files named *_log are logs");
        assertEquals(server.resolve("local_node/bin/node").toString(), config.getCommand().get(0));
        assertEquals("true", config.getEnvironment().get("MDB_MCP_READ_ONLY"));
    }

    @Test
    void theServerGetsItsCredentialsOnlyThroughTheEnvironment() throws Exception {
        new McpBundleInstaller().installBundle();
        String uri = "mongodb://reader:s3cret@127.0.0.1:27017/";

        McpLaunchConfig config = McpLaunchConfigFactory.create(AppPaths.getDataDirectory(), uri);

        assertFalse(String.join(" ", config.getCommand()).contains("s3cret"), "no password in the process arguments");
        assertEquals(uri, config.getEnvironment().get("MDB_MCP_CONNECTION_STRING"));
    }
}
