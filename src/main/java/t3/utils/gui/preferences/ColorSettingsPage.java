/*
 * Preferences page with a checkbox that turns colours on or off for one tab and a ColorEditor for
 * choosing them. The contents start from the settings returned by settingsSupplier, and any
 * pending items set beforehand are applied once the editor exists. applyChanges hands the checkbox
 * state and selected colours, combined into one ColorDefinitions, to onApply.
 */
package t3.utils.gui.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.gui.common.styles.colors.definitions.ColorDefinitions;
import t3.utils.gui.dialogs.preferences.pages.colors.ColorEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ColorSettingsPage extends TaskRunner {
  private final String tabTitle;
  private final ColorDefinitions defaults;
  private final List availableColors;
  /**
   * Applied only inside createContents, so setPendingItems must be called before the contents are
   * built to have any effect.
   */
  private List pendingItems = new ArrayList();
  private final Supplier settingsSupplier;
  ColorEditor colorEditor;
  private final Consumer onApply;
  private final boolean showAll;
  Button showColorsCheckbox;

  public ColorSettingsPage(Composite parent, String tabTitle, ColorDefinitions defaults, List availableColors, Supplier settingsSupplier, Consumer onApply, boolean showAll) {
    super(parent);
    this.tabTitle = tabTitle;
    this.defaults = defaults;
    this.availableColors = availableColors;
    this.settingsSupplier = settingsSupplier;
    this.onApply = onApply;
    this.showAll = showAll;
  }

  @Override
  protected void createContents(Composite parent) {
    root = new Composite(parent, SWT.NONE);
    root.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 0).build());
    root.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // The supplier is called here and again for the editor, so both read the settings current at
    // build time.
    boolean colorsEnabled = ((ColorDefinitions) settingsSupplier.get()).isColorsEnabled();
    Composite showColorsArea = new Composite(root, SWT.NONE);
    showColorsArea.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    showColorsArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    this.register(() -> {
      String text = "Show colors in " + tabTitle;
      showColorsCheckbox = new Button(showColorsArea, SWT.CHECK);
      showColorsCheckbox.setText(text);
      showColorsCheckbox.setSelection(colorsEnabled);
      showColorsCheckbox.addSelectionListener(new ShowColorsListener(this));
      return new Pair(text, showColorsCheckbox);
    });
    Composite bottomArea = new Composite(root, SWT.NONE);
    bottomArea.setLayout(GridLayoutBuilder.create().margins(0, 0).padding(25, 0, 0, 0).spacing(-1, 10).build());
    bottomArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    colorEditor = new ColorEditor(bottomArea, availableColors, defaults, (ColorDefinitions) settingsSupplier.get(), this.showAll);
    // The editor starts disabled when colours are off.
    colorEditor.setEnabled(colorsEnabled);
    if (!pendingItems.isEmpty()) {
      colorEditor.applyPendingItems(pendingItems);
    }
  }

  /**
   * Needs createContents to have run, since it reads the checkbox and the editor.
   */
  public ColorDefinitions currentSettings() {
    return new ColorDefinitions(showColorsCheckbox.getSelection(), colorEditor.getSelectedColors());
  }

  public void setPendingItems(List items) {
    this.pendingItems = items;
  }

  @Override
  protected void applyChanges() {
    this.onApply.accept(this.currentSettings());
  }

  @Override
  protected void afterDefaults() {

  }

  @Override
  public void performDefaults() {
    // Only the colours are reset; the show-colours checkbox keeps its state.
    colorEditor.resetToDefaults();
    afterDefaults();
  }
}
