package t3.dataman.gui.model;

import org.eclipse.jface.viewers.StyledString;

/**
 * Common interface to be implemented by elements that can be represented in a table,
 * e.g. a unit within a job.
 */
public interface DisplayItem {

    /**
     * Text for a table column; the label providers cast elements to this type.
     */
    String getLabel();
    String getFilePath();
    String getTooltipText();
    StyledString getStyledLabel();

}
