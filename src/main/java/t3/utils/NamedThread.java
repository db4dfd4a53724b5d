package t3.utils;

/** A thread that carries a name, so it can be told apart in logs and thread dumps. */
public class NamedThread extends Thread {

    public NamedThread(Runnable runnable, String name) {
        // The name is fixed here; the thread is not started.
        super(runnable, name);
    }
}
