/*
 * Keeps an ordered map from item name to colour and shows it as a two-column table, one row per
 * entry with its RGB text and a painted swatch. The constructor fills the map from the current
 * definitions, and with showAll it also adds available items not already present; it then builds
 * the table and renders the rows. Double-clicking a row, applyPendingItems and resetToDefaults all
 * change the map and then rebuild every row through refresh. getSelectedColors reads the map back
 * in the same order. Swatch images live only as long as the rows that show them.
 */
package t3.utils.gui.dialogs.preferences.pages.colors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.common.styles.colors.definitions.ColorDefinitions;

/**
 * A table of coloured items with their colours; double-clicking a row picks a new colour. The
 * rows are the current colours, plus (with showAll) every available item not coloured yet.
 */
public class ColorEditor {
    private final Table table;
    private final ColorDefinitions defaults;
    /**
     * LinkedHashMap keeps insertion order: current items come first, added available items follow,
     * and overwriting a name keeps its place.
     */
    private final Map<String, RGB> colors = new LinkedHashMap<>();
    /**
     * Holds the images set on the rows shown now, so each rebuild and the table's disposal can
     * free them.
     */
    private final List<Image> swatches = new ArrayList<>();

    public ColorEditor(Composite parent, List availableColors, ColorDefinitions defaults, ColorDefinitions current,
            boolean showAll) {
        this.defaults = defaults;
        for (ColorDefinitions.Item item : current.getColors()) {
            colors.put(item.name(), item.rgb());
        }
        if (showAll) {
            for (Object o : availableColors) {
                ColorDefinitions.Item item = (ColorDefinitions.Item) o;
                // putIfAbsent lets a current colour win over the available item's colour when both
                // have the same name.
                colors.putIfAbsent(item.name(), item.rgb());
            }
        }
        table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        new TableColumn(table, SWT.NONE).setText("Item");
        new TableColumn(table, SWT.NONE).setText("Color");
        // SWT.DefaultSelection fires on a double-click or Enter on a row.
        table.addListener(SWT.DefaultSelection, e -> pickColor());
        table.addDisposeListener(e -> disposeSwatches());
        refresh();
        // Rows already exist at this point, so each column is packed to fit its content.
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

    private void pickColor() {
        int index = table.getSelectionIndex();
        // getSelectionIndex gives -1 when no row is selected.
        if (index < 0) {
            return;
        }
        // Column 0 holds the map key, so the dialog starts on the colour the row shows.
        String name = table.getItem(index).getText(0);
        ColorDialog dialog = new ColorDialog(table.getShell());
        dialog.setRGB(colors.get(name));
        // open returns null on Cancel, and the map and rows are then left unchanged.
        RGB rgb = dialog.open();
        if (rgb != null) {
            colors.put(name, rgb);
            refresh();
        }
    }

    private void refresh() {
        // The old swatches are freed before their rows are removed, and refresh creates one new
        // image per entry.
        disposeSwatches();
        table.removeAll();
        colors.forEach((name, rgb) -> {
            TableItem row = new TableItem(table, SWT.NONE);
            row.setText(0, name);
            // For example, RGB(255, 128, 0) is shown as "255, 128, 0".
            row.setText(1, rgb.red + ", " + rgb.green + ", " + rgb.blue);
            row.setImage(1, swatch(rgb));
        });
    }

    private Image swatch(RGB rgb) {
        Image image = new Image(table.getDisplay(), 16, 12);
        GC gc = new GC(image);
        Color color = new Color(table.getDisplay(), rgb);
        gc.setBackground(color);
        gc.fillRectangle(0, 0, 16, 12);
        // Only the GC is freed here; the image stays in swatches until the next refresh or until
        // the table is disposed.
        gc.dispose();
        swatches.add(image);
        return image;
    }

    private void disposeSwatches() {
        swatches.forEach(Image::dispose);
        swatches.clear();
    }

    public void setEnabled(boolean enabled) {
        table.setEnabled(enabled);
    }

    /** Items given before the editor existed take their colours now. */
    public void applyPendingItems(List items) {
        // put overwrites names that are already present in place and appends new names at the end.
        for (Object o : items) {
            ColorDefinitions.Item item = (ColorDefinitions.Item) o;
            colors.put(item.name(), item.rgb());
        }
        refresh();
    }

    public List<ColorDefinitions.Item> getSelectedColors() {
        List<ColorDefinitions.Item> items = new ArrayList<>();
        // Builds new Item objects from the map, in the same order as the table rows.
        colors.forEach((name, rgb) -> items.add(new ColorDefinitions.Item(name, rgb)));
        return items;
    }

    /** Every item shown takes its default colour back. */
    public void resetToDefaults() {
        for (ColorDefinitions.Item item : defaults.getColors()) {
            // Only names already in the map are reset: defaults not shown are not added, and shown
            // items with no default keep their colour.
            if (colors.containsKey(item.name())) {
                colors.put(item.name(), item.rgb());
            }
        }
        refresh();
    }
}
