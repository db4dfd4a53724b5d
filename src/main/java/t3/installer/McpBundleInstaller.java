/*
 * Installs a bundled server package into the application data directory on a first run or on a
 * version change. installBundle creates <data>/mcpserver and asks isInstallCurrent whether
 * version.txt there matches BUNDLE_VERSION. If it does not, the install scripts and the platform
 * tarball are copied from the classpath into a scratch directory, <data>/t3-install-resources. It
 * then runs install_offline.sh with the data directory as its argument, runs
 * validate_installation.sh only if that succeeded, and deletes the scratch directory in finally.
 * Failures are logged rather than thrown to the caller.
 */
package t3.installer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.FeatureFlags;

/**
 * Coordinates the MCP bundle installation lifecycle.
 */
public class McpBundleInstaller
{
    /**
     * Must equal the trimmed text of version.txt for an install to be skipped, and also forms the
     * version part of the tarball resource name.
     */
    static final String BUNDLE_VERSION = "1.0.0";
    static final String PLATFORM_ID = "darwin-arm64";

    static Path createResourcesDir(Path commonSettingsPath) throws IOException
    {
        Path resourcesDir = commonSettingsPath.resolve("t3-install-resources");
        Files.createDirectories(resourcesDir);
        Logger.info("Using temporary installer resources directory: " + resourcesDir.toAbsolutePath());
        return resourcesDir;
    }

    /**
     * Returns true only when version.txt exists and its trimmed text equals bundleVersion, so
     * "1.0.0\n" matches "1.0.0"; a missing file, a read error or any other text returns false and
     * installation proceeds.
     */
    static boolean isInstallCurrent(Path installDir, String bundleVersion)
    {
        Path versionFile = installDir.resolve("version.txt");
        if (Files.exists(versionFile))
        {
            String installedVersion;
            try
            {
                installedVersion = Files.readString(versionFile, StandardCharsets.UTF_8).trim();
            } catch (IOException e)
            {
                Logger.error("Failed to read existing version file: " + e.getMessage());
                return false;
            }

            Logger.info("Existing installation found (Version: " + installedVersion + "). Checking against bundle version (Version: " + bundleVersion + ").");

            if (bundleVersion.equals(installedVersion))
            {
                Logger.info("Version is up to date. Skipping installation.");
                return true;
            } else {
                Logger.info("New version detected (Current: " + installedVersion + ", Bundle: " + bundleVersion + ").");
                Logger.info("Removing existing installation before update...");
            }
        }
        return false;
    }

    static void installResources(Path resourcesDir) throws IOException
    {
        extractInstallScripts(resourcesDir);
        extractMongoBundle(resourcesDir);
    }

    /**
     * Executes the first-run install script.
     *
     * @param resourcesDir        temporary resources directory
     * @param settingsPath path to the common settings directory
     * @return true when execution should stop early; false to continue
     */
    static boolean runFirstRunScript(Path resourcesDir, String settingsPath) throws IOException, InterruptedException
    {
        // Returning true tells installBundle to stop before validation, which happens when the
        // script is missing or exits non-zero; a run over five minutes makes ScriptRunner throw
        // IOException instead.
        File script = resourcesDir.resolve("install_offline.sh").toFile();
        if (!script.exists())
        {
            Logger.error("Installation script not found: " + script.getAbsolutePath());
            return true;
        }

        Logger.info("Found first-run script: " + script.getAbsolutePath());
        int exit = ScriptRunner.runScript(script, settingsPath);
        if (exit != 0)
        {
            Logger.error("Installation script exited with code " + exit);
            return true;
        }

        Logger.info("First-run installation script executed successfully.");
        return false;
    }

    static void cleanupResources(Path resourcesDir)
    {
        if (resourcesDir != null)
        {
            try
            {
                FileHelper.deleteTree(resourcesDir);
                Logger.info("Cleaned up temporary installer resources: " + resourcesDir.toAbsolutePath());
            } catch (Exception e)
            {
                Logger.error("Failed to cleanup temporary directory " + resourcesDir + ": " + e.getMessage());
            }
        }
    }

    public static boolean isAiHelperPlusEnabled()
    {
        return FeatureFlags.AI_HELPER_PLUS.isEnabled();
    }

    /**
     * Main entrypoint for the installer.
     */
    public void installBundle()
    {
        final String settingsPath;

        // Stays null until the scratch directory is created, so the finally cleanup is a no-op for
        // the early returns before that point.
        Path resourcesDir = null;

        try
        {
            Path commonSettingsPath = AppPaths.getDataDirectory();
            if (commonSettingsPath == null)
            {
                Logger.error("Common settings path unavailable. Skipping installer.");
                return;
            }

            settingsPath = commonSettingsPath.toAbsolutePath().toString();

            Path mcpBundleDestPath = commonSettingsPath.resolve("mcpserver");

            // Created even when the install proves current; on a first run it is empty, so
            // isInstallCurrent finds no version.txt and returns false.
            Files.createDirectories(mcpBundleDestPath);

            Logger.info("Installation destination (mcpBundleDestPath): " + mcpBundleDestPath.toAbsolutePath());

            if (isInstallCurrent(mcpBundleDestPath, BUNDLE_VERSION))
            {
                return;
            }

            resourcesDir = createResourcesDir(commonSettingsPath);
            // Scripts and tarball must be on disk before either script runs; a missing classpath
            // resource throws IOException here and skips both scripts.
            installResources(resourcesDir);

            if (runFirstRunScript(resourcesDir, settingsPath))
            {
                return;
            }

            runValidationScript(resourcesDir, settingsPath);

        }
        catch (InterruptedException ie)
        {
            // Restores the interrupt flag so code further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
            Logger.error(ie, "Installation interrupted: {}", ie.getMessage());
        }
        catch (IOException ioe)
        {
            Logger.error(ioe, "Installation failed due to IO error: {}", ioe.getMessage());
        }
        catch (Throwable t)
        {
            // Catches everything else, Errors included, so a failed install is logged and the
            // caller continues.
            Logger.error(t, "Unexpected error during first-run install: {}", t.getMessage());
        } finally
        {
            // Runs on success, early return and failure alike; a failed delete is only logged.
            cleanupResources(resourcesDir);
        }
    }

    static void runValidationScript(Path resourcesDir, String settingsPath) throws IOException, InterruptedException
    {
        // A missing script or a non-zero exit is only logged; the result does not reach
        // installBundle.
        File validationScriptFile = resourcesDir.resolve("validate_installation.sh").toFile();
        if (validationScriptFile.exists())
        {
            int valExit = ScriptRunner.runScript(validationScriptFile, settingsPath);
            if (valExit != 0)
            {
                Logger.error("Validation script exited with code " + valExit);
            } else
            {
                Logger.info("Validation script executed successfully.");
            }
        } else
        {
            Logger.error("Validation script not found: " + resourcesDir.resolve("validate_installation.sh").toAbsolutePath());
        }
    }

    static void extractMongoBundle(Path resourcesDir) throws IOException
    {
        Path mongoResourcesDir = resourcesDir.resolve("mongomcp");
        Files.createDirectories(mongoResourcesDir);

        // With the constants above this is offline-bundle-darwin-arm64-1.0.0.tar.gz, read from
        // t3/mongomcp/ and written into <resourcesDir>/mongomcp.
        String bundleFileName = "offline-bundle-" + PLATFORM_ID + "-" + BUNDLE_VERSION + ".tar.gz";
        ResourceCopier.copyResource(mongoResourcesDir, "t3/mongomcp/" + bundleFileName, bundleFileName);
    }

    static void extractInstallScripts(Path resourcesDir) throws IOException
    {
        ResourceCopier.copyResource(resourcesDir, "t3/install/install_offline.sh", "install_offline.sh");
        ResourceCopier.copyResource(resourcesDir, "t3/install/validate_installation.sh", "validate_installation.sh");
        ResourceCopier.copyResource(resourcesDir, "t3/install/validate_installation.js", "validate_installation.js");

        // Only the two shell scripts are flagged executable; the .js file is left as copied.
        FileHelper.markExecutable(resourcesDir.resolve("install_offline.sh"));
        FileHelper.markExecutable(resourcesDir.resolve("validate_installation.sh"));
    }
}
