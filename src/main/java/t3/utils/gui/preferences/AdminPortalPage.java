/*
 * Preferences page that switches the Admin Portal on or off and edits its endpoint. The
 * constructor reads the endpoint locator and saved settings, and createContents builds the
 * checkbox, the endpoint field and, when the endpoint is managed, an information banner. The field
 * is editable only while the portal is enabled and the endpoint is not managed. applyChanges
 * stores both values, then asks the locator to discover the endpoint again.
 */
package t3.utils.gui.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.admin.AdminPortalEndpointLocator;
import t3.admin.AdminPortalSettings;
import t3.utils.gui.dialogs.preferences.InfoNotice;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.ToolBarFactory;

@SuppressWarnings("rawtypes")
public class AdminPortalPage extends TaskRunner {
  /**
   * Starts true when the locator finds an endpoint or the saved settings are enabled.
   */
  private boolean adminPortalEnabled = false;
  /**
   * True when the locator found an endpoint; such an endpoint can be neither edited nor reset on
   * this page.
   */
  private boolean endpointManaged = false;
  /**
   * Stays empty when the locator returns null.
   */
  private String endpoint = "";
  Button enableCheckbox;
  private Text endpointText;

  public AdminPortalPage(Composite parent) {
    super(parent);
    endpointManaged = AdminPortalEndpointLocator.getInstance().isFound();
    adminPortalEnabled = AdminPortalEndpointLocator.getInstance().isFound() || AdminPortalSettings.getInstance().isEnabled();
    String endpoint = AdminPortalEndpointLocator.getInstance().getEndpoint();
    if (endpoint != null) {
      this.endpoint = endpoint;
    }
  }

  @Override
  protected void createContents(Composite parent) {
    root = new Composite(parent, SWT.NONE);
    root.setLayout(GridLayoutBuilder.create().margins(25, 0).padding(0, 0, 0, 10).spacing(-1, 10).build());
    root.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    createEnableSection(root);
    createEndpointSection(root);
    // The banner appears only when the endpoint is managed.
    addPolicyBanner(root);
    root.layout(true, true);
  }

  private void addPolicyBanner(Composite parent) {
    if (this.endpointManaged) {
      GridData data = GridDataBuilder.create().grab(true, false).build();
      this.createPolicyBanner(parent, data);
    }
  }

  private void createEndpointSection(Composite parent) {
    Composite endpointComposite = new Composite(parent, SWT.NONE);
    endpointComposite.setLayout(GridLayoutBuilder.create().margins(5, 5).columns(2).build());
    endpointComposite.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
    new Label(endpointComposite, SWT.NONE).setText("Endpoint:");
    endpointText = (Text) ToolBarFactory.textFactory.create(endpointComposite);
    endpointText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    endpointText.setText(endpoint);
    this.setEndpointEnabled(this.adminPortalEnabled);
  }

  private void createEnableSection(Composite parent) {
    Composite enableSection = new Composite(parent, SWT.NONE);
    enableSection.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    enableSection.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
    this.register(() -> {
      this.enableCheckbox = new Button(enableSection, SWT.CHECK);
      String text = "Enable Admin Portal";
      this.enableCheckbox.setText(text);
      return new Pair(text, this.enableCheckbox);
    });
    // Uses the field assigned inside the registered block, so that block must already have run at
    // this point.
    this.enableCheckbox.addSelectionListener(new EnableCheckboxListener(this));
    this.enableCheckbox.setSelection(adminPortalEnabled);
    Label enableDesc = new Label(enableSection, SWT.WRAP);
    enableDesc.setText("This controls whether Datavale uses the Admin Portal for user authentication. If disabled Datavale will instead use the default License Manager.");
    enableDesc.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    PaintUtil.finishPanel(enableSection);
  }

  /**
   * A managed endpoint keeps the field disabled even with the portal enabled; when unmanaged, the
   * field follows the given flag.
   */
  final void setEndpointEnabled(boolean enabled) {
    endpointText.setEnabled(!endpointManaged && enabled);
  }

  protected Composite createPolicyBanner(Composite parent, GridData gridData) {
    Composite banner = new Composite(parent, SWT.NONE);
    banner.setLayout(GridLayoutBuilder.create().build());
    banner.setLayoutData(gridData);
    // The notice's show method is what gets registered, instead of being run here.
    register((new InfoNotice(banner, "Your Admin Portal endpoint has been set through a Windows Group policy and therefore cannot be changed.", MessageType.INFO))::show);
    return banner;
  }

  @Override
  protected void applyChanges() {
    // Saves the checkbox state and field text as shown, which for a managed endpoint is the
    // located value.
    AdminPortalSettings.getInstance().setEnabled(enableCheckbox.getSelection());
    AdminPortalSettings.getInstance().setEndpoint(endpointText.getText());
    // The next opening of the page reads the endpoint just stored.
    AdminPortalEndpointLocator.getInstance().discover();
  }

  @Override
  protected void afterDefaults() {

  }

  /** The page shows the defaults (a managed endpoint stays); OK stores them, Cancel keeps the settings. */
  @Override
  public void performDefaults() {
    if (!endpointManaged) {
      enableCheckbox.setSelection(false);
      endpointText.setText("");
      setEndpointEnabled(false);
    }
  }
}
