package t3.utils.shell;

import java.time.Duration;

/**
 * Represents an output captured from the shell.
 */
public class ShellOutput {

    /**
     * All fields are final and set once. Duration defaults to zero and query info to null.
     */
    private final String text;
    private final Duration duration;
    private final ShellStatus status;
    private final ShellQueryInfo queryInfo;

    /**
     * Creates an instance with a zero duration and no query info.
     *
     * @param text   the shell output.
     * @param status the shell status.
     */
    public ShellOutput(String text, ShellStatus status) {
        // The shorter constructors chain into the four-argument one, adding Duration.ZERO and a
        // null query info.
        this(text, Duration.ZERO, status);
    }

    /**
     * Creates an instance with no query info.
     *
     * @param text     the shell output.
     * @param duration the duration it took for the command to execute or the zero duration.
     * @param status   the shell status.
     */
    public ShellOutput(String text, Duration duration, ShellStatus status) {
        this(text, duration, status, null);
    }

    /**
     * Creates an instance.
     *
     * @param text       the shell output.
     * @param duration   the duration it took for the command to execute or the zero duration.
     * @param status     the shell status.
     * @param queryInfo the query info or {@code null}.
     */
    public ShellOutput(String text, Duration duration, ShellStatus status, ShellQueryInfo queryInfo) {
        this.text = text;
        this.duration = duration;
        this.status = status;
        this.queryInfo = queryInfo;
    }

    /**
     * @return the shell output.
     */
    public String getText() {
        return text;
    }

    /**
     * @return The duration it took for the command to execute or the zero duration.
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * @return The shell status.
     */
    public ShellStatus getStatus() {
        return status;
    }

    /**
     * @return the query info or {@code null}.
     */
    public ShellQueryInfo getQueryInfo() {
        return queryInfo;
    }

    @Override
    public String toString() {
        return "ShellOutput{" +
                "text='" + text + '\'' +
                ", duration=" + duration +
                ", shellStatus=" + status +
                ", shellQueryInfo=" + queryInfo +
                '}';
    }
}
