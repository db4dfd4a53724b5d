package t3.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/** Work to be done when the program ends, such as saving stores; run in the order registered. */
public final class TaskRegistry {

    /**
     * Copy-on-write, so register may run during runAll; a task added then is not run in that pass.
     */
    private static final List<Runnable> TASKS = new CopyOnWriteArrayList<>();

    static {
        // The hook is installed the first time this class is used, so a task registers it as a
        // side effect.
        Runtime.getRuntime().addShutdownHook(new NamedThread(TaskRegistry::runAll, "TaskRegistry: shutdown"));
    }

    private TaskRegistry() {
    }

    public static void register(Runnable task) {
        TASKS.add(task);
    }

    /** One failing task does not keep the others from running. */
    static void runAll() {
        for (Runnable task : TASKS) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Shutdown task failed");
            }
        }
    }
}
