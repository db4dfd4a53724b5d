/*
 * Runs a script as a child process with one optional argument and returns its exit code.
 * buildProcess uses cmd.exe on Windows; elsewhere it runs the script itself, or sh when the script
 * cannot be made executable. runScript sets the working directory and merges stderr into stdout,
 * then logs output on a ProcessOutputLogger and waits at most five minutes.
 */
package t3.installer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import t3.utils.Platform;

public class ScriptRunner
{
    public static int runScript(File script, String argument) throws IOException, InterruptedException
    {
        if(script == null) throw new IllegalArgumentException("script must not be null");

        ProcessBuilder pb = buildProcess(script, argument);

        File scriptParentDir = script.getParentFile();
        // A script with no parent, or whose parent is absent, runs from the JVM's current
        // directory.
        if(scriptParentDir == null || !scriptParentDir.exists())
        {
            scriptParentDir = new File(System.getProperty("user.dir"));
        }

        pb.directory(scriptParentDir);
        pb.redirectErrorStream(true);

        Process process = pb.start();
        ProcessOutputLogger logger = new ProcessOutputLogger(process.getInputStream());
        logger.start();

        // On timeout the process is killed and the call throws IOException rather than returning a
        // code.
        boolean completed = process.waitFor(5, TimeUnit.MINUTES);
        if(!completed)
        {
            process.destroyForcibly();
            logger.join();
            throw new IOException("Timeout waiting for script");
        }

        int exitCode = process.exitValue();
        // Joining waits for the logger to reach end of stream, so all output is logged before the
        // code is returned.
        logger.join();
        return exitCode;
    }

    private static ProcessBuilder buildProcess(File script, String argument)
    {
        String scriptPath = script.getAbsolutePath();
        List<String> args = new ArrayList<>();
        if (argument != null)
        {
            args.add(argument);
        }

        if (Platform.isWindows())
        {
            return buildWindowsProcess(args, scriptPath);
        }
        return buildUnixProcess(script, args, scriptPath);
    }

    @NotNull
    private static ProcessBuilder buildUnixProcess(File script, List<String> args, String scriptPath)
    {
        makeExecutable(script);
        if (script.canExecute())
        {
            // Entries are inserted at index 0, so the optional argument stays last:
            // [/r/install_offline.sh, /d] when executable, [sh, /r/install_offline.sh, /d]
            // otherwise.
            args.add(0, scriptPath);
        } else
        {
            args.add(0, scriptPath);
            args.add(0, "sh");
        }
        return new ProcessBuilder(args);
    }

    private static void makeExecutable(File script)
    {
        try
        {
            if (!script.setExecutable(true, false))
            {
                script.setExecutable(true);
            }
        } catch (SecurityException e)
        {
            // ignore
        }
    }

    @NotNull
    private static ProcessBuilder buildWindowsProcess(List<String> args, String scriptPath)
    {
        args.add(0, scriptPath);
        // Inserted in reverse order, giving [cmd.exe, /c, <scriptPath>, <argument>].
        args.add(0, "/c");
        args.add(0, "cmd.exe");
        return new ProcessBuilder(args);
    }
 }
