package t3.utils.widgets.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the panels shown in the program's tabs. A panel carries its title in a label of its
 * own; the label is not shown inside the panel and takes no place in a grid layout.
 */
public class AiHelperPanel extends Composite {
  private final Label titleLabel;

  public AiHelperPanel(Composite parent, int style) {
    super(parent, style);
    // The label is the panel's first child, created before any subclass adds its controls.
    titleLabel = new Label(this, SWT.NONE);
    titleLabel.setVisible(false);
    GridData hidden = new GridData();
    // setVisible alone would still leave an empty cell; exclude removes it from the grid.
    hidden.exclude = true;
    titleLabel.setLayoutData(hidden);
  }

  public Label getTitleLabel() {
    return titleLabel;
  }
}
