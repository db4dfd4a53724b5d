package app.utils.connman;

/**
 * A switch that belongs to one connection and can be turned on and off in place, such as the
 * connection's restricted-network option.
 */
public class FlagHolder {

    /**
     * Volatile, so a change made on one thread is seen by readers on others without locking.
     */
    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
