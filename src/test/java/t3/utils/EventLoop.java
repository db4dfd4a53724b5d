package t3.utils;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/** The tests' wait: runs this thread's SWT event loop until a condition holds. */
public final class EventLoop {

    private EventLoop() {
    }

    /** Dispatches events until done holds or millis have passed; whether done holds. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (!display.readAndDispatch()) {
                display.timerExec(10, () -> { });
                display.sleep();
            }
        }
        return true;
    }
}
