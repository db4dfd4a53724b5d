package t3.dataman.gui.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportContainer;

/**
 * Output file of a unit: an export container plus a validity flag and the invalid path to display.
 */
public class ScriptTarget {

    // Validity flag and invalid path of the target
    private final PathValidity validity;

    private ExportContainer container;

    public ScriptTarget(ExportContainer container) {
        this.validity = PathValidity.createValid();
        this.container = container;
    }

    public ExportContainer getContainer() {
        return this.container;
    }

    public String getContainerType() {
        return container.getType();
    }

    /**
     * The invalid path is written only when the target is invalid; fromMap treats its presence as
     * the sign of invalidity.
     */
    public Map toMap() {
        final Map map = new HashMap();
        map.put("container", container.toMap());
        if (!isValid()) {
            map.put("invalidPath", getInvalidPath());
        }
        return map;
    }

    public static ScriptTarget fromMap(Map map) {
        ExportContainer container = ExportContainer.fromMap( (Map) map.get("container") );
        ScriptTarget target = new ScriptTarget( container );
        // A missing invalid path leaves the target valid, as the constructor creates it.
        if (null != map.get("invalidPath")) {
            target.setInvalidPath( (String) map.get("invalidPath") );
            target.setValid(false);
        };
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScriptTarget target = (ScriptTarget) o;
        // Equality uses only the container, so a valid and an invalid target with the same
        // container are equal.
        return Objects.equals(container, target.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(container);
    }

    public String describe() {
        // Throws NullPointerException if the container is null; the result is also what ScriptUnit
        // persists as the file path.
        return this.container.toString();
    } // end describe()


    /**
     * Mark the target as valid or invalid
     * @param isValid whether the target is valid
     */
    public void setValid(boolean isValid) {
        validity.setValid(isValid);
    }

    /**
     * Set the target invalid path to be displayed
     * @param invalidPath the invalid path
     */
    public void setInvalidPath(String invalidPath) {
        validity.setInvalidPath(invalidPath);
    }


    public boolean isValid() {
       return validity.isValid();
    } // end isValid()


    public String getInvalidPath() {
        return validity.getInvalidPath();
    }


} // end class ScriptTarget
