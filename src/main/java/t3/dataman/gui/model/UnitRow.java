/*
 * Adapts a ScriptUnit to a table row. The label and tooltip both come from the unit's UnitSource
 * description, the styled label comes from its source config, and the file path comes from the
 * state of its target. The index and tab item are mutable, so a row can be renumbered or attached
 * to a tab after it is created.
 */
package t3.dataman.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

/**
 * Represents a row in the List of script units.
 * Links to a specific script unit and its row index.
 */
public class UnitRow implements DisplayItem {
    private int index;
    private ScriptUnit unit;
    private CTabItem tabItem;

    public UnitRow(int index, ScriptUnit unit) {
        this.index = index;
        this.unit = unit;
    }

    @Override
    public String getLabel() {
        return unit.getLabel().describe();
    }

    @Override
    public StyledString getStyledLabel() {
        return unit.getSource().getStyledLabel();
    }

    @Override
    public String getFilePath() {

        // A unit without a target yields an empty cell. An invalid target shows its recorded
        // invalid path, which is empty if none was set, instead of the container description.
        if (unit.getTarget()==null) {
            return "";
        }

        if (!unit.getTarget().isValid()) {
            return unit.getTarget().getInvalidPath();
        } else {
            return unit.getTarget().describe();
        }
    }

    @Override
    public String getTooltipText() {
        return unit.getLabel().describe();
    }

    public int getIndex() {
        return index;
    }

    public CTabItem getTabItem() {
        return tabItem;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTabItem(CTabItem tabItem) {
        this.tabItem = tabItem;
    }

    public ScriptUnit getUnit() {
        return unit;
    }
} // end class UnitRow
