package t3.dataman.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

/**
 * Represents a row in the List of script units.
 * Links to a specific script unit and its row index.
 */
public class UnitRow implements DisplayItem {
    private int Zw; // unit number
    private ScriptUnit Wb;
    private CTabItem Zx;

    /**
     * The index is the displayed row number and is independent of the unit's stored unit number.
     */
    public UnitRow(int index, ScriptUnit unit) {
        this.Zw = index;
        this.Wb = unit;
    }

    @Override
    public String getLabel() {
        // Throws NullPointerException if the unit has no label, which its constructors always set.
        return Wb.getLabel().describe();
    }

    @Override
    public StyledString getStyledLabel() {
        return Wb.getSource().getStyledLabel();
    }

    @Override
    public String getFilePath() {

        // A unit without a target shows an empty path instead of failing.
        if (Wb.getTarget()==null) {
            return "";
        }

        // An invalid target shows the stored invalid path, or "" if none was recorded.
        if (!Wb.getTarget().isValid()) {
            return Wb.getTarget().getInvalidPath();
        } else {
            return Wb.getTarget().describe();
        }
    }

    @Override
    public String getTooltipText() {
        return Wb.getLabel().describe();
    }

    public int getIndex() {
        return Zw;
    }

    public CTabItem getTabItem() {
        return Zx;
    }

    public void setIndex(int index) {
        this.Zw = index;
    }

    public void setTabItem(CTabItem tabItem) {
        this.Zx = tabItem;
    }

    public ScriptUnit getUnit() {
        return Wb;
    }
} // end class UnitRow
