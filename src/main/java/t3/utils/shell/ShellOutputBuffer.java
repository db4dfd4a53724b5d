package t3.utils.shell;

/**
 * A buffer storing the intermediate output from a shell.
 *
 */
public final class ShellOutputBuffer {
    private final StringBuilder buffer = new StringBuilder();
    /**
     * The latest append wins. It is null until the first append, so toOutput can return a null
     * status.
     */
    ShellStatus status = null;

    ShellOutputBuffer() {

    }

    /**
     * Appends the output to the buffer, discarding the prior status and replacing it with the one in the new output.
     *
     * @param output the shell output.
     */
    void appendOutput(ShellOutput output) {
        appendLine(output.getText(), output.getStatus());
    }

    /**
     * Appends the line to the buffer and sets the shell status.
     *
     * @param line the line.
     * @param status the shell status.
     */
    void appendLine(String line, ShellStatus status) {
        // Text is trimmed, and blank text is dropped, but the status is still replaced. Example: "
        // ok \n" is stored as "ok\n".
        String s = line.trim();
        if (!s.isEmpty()) {
            buffer.append(s).append('\n');
        }
        this.status = status;
    }

    /**
     * Creates a {@link ShellOutput} instance containing the contents of the current buffer.
     *
     * @return a {@link ShellOutput} instance containing the contents of the current buffer.
     */
    public ShellOutput toOutput() {
        return new ShellOutput(buffer.toString(), status);
    }
}
