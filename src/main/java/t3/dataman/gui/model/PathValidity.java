package t3.dataman.gui.model;

import java.util.Optional;

/**
 * Util class to store validity status and invalid path information
 */
public class PathValidity {

    /**
     * Invalid path, if any.
     */
    public Optional<String> invalidPath;

    /**
     * Validity status.
     */
    private volatile boolean valid;

    /**
     * A valid target has no invalid path.
     */
    public static PathValidity createValid() {
        return new PathValidity(true, Optional.empty());
    }

    /**
     * Passing a null Boolean throws NullPointerException on unboxing.
     */
    public PathValidity(Boolean valid, Optional<String> invalidPath) {
        this.valid = valid;
        this.invalidPath = invalidPath;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public void setInvalidPath(String invalidPath) {
        // A null path is stored as empty, so getInvalidPath() then returns "".
        this.invalidPath = Optional.ofNullable(invalidPath);
    }

    public String getInvalidPath() {
        return invalidPath.orElse("");
    }

} // end class PathValidity
