package t3.dataman.gui.editors;

import t3.utils.EditorTab;

/**
 * An editor whose script belongs to a view of a connection (a query or a script). One that is not
 * file-backed saves through its own save, into the program rather than to a file.
 */
public interface ScriptEditor extends EditorTab {

    /**
     * False means save keeps the script in the program rather than writing it to a file.
     */
    boolean isFileBacked();

    /** Saves the script where it belongs; false when it could not. */
    boolean save();

    /** A query rather than a script. */
    boolean isQuery();

    Owner getOwner();

    /** The view the editor belongs to. */
    interface Owner {
        Source getConnection();
    }

    /** The item the view shows: its kind (e.g. "connection") and name. */
    interface Source {
        /**
         * Untyped; IntelliShellTarget gives the string "connection" here.
         */
        Object getKind();

        String getName();
    }
}
