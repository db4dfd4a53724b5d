/*
 * Builds the AI Helper settings page as an SWT composite and keeps it in step with the stored
 * AiSettings. The constructor builds every widget once: the enable and MCP checkboxes, a
 * two-column selector with the model and temperature combos, and a StackLayout that holds one
 * ApiKeyPanel per provider. updateState then copies the saved values in and enables or greys the
 * dependent controls. Most labelled widgets are created inside taskRunner.run lambdas, and each
 * lambda hands back a Pair of the text and the control. Organization policy and restricted mode
 * override the saved enable flag and lock the panel. Callers read the user's current choices back
 * through the public getters.
 */
package t3.utils.connman.aihelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.utils.FeatureFlags;
import t3.utils.Platform;
import t3.utils.gui.ColorUtil;
import t3.utils.gui.EnumComboBox;
import t3.utils.gui.dialogs.preferences.InfoNotice;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.gui.theming.Theme;
import t3.utils.policy.OrganizationPolicy;
import t3.utils.settings.groups.AiSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;

public class AiHelperPanel extends Composite {
   /**
    * Receives each labelled widget as a text/control Pair and is also passed to every ApiKeyPanel.
    */
   TaskRunner taskRunner;
   private Button enableCheckbox;
   private Button mcpCheckbox;
   private EnumComboBox providerCombo;
   private EnumComboBox temperatureCombo;
   private Label modelLabel;
   private Link modelLink;
   private Label temperatureLabel;
   private Link temperatureLink;
   /**
    * Filled with the OPENAI, CLAUDEAI and AZUREAI panels in buildProviderSection; showProvider,
    * setControlsEnabled and the key getters all read from it.
    */
   private final Map<AiModel, ApiKeyPanel> providerPanels = new HashMap<>();
   /**
    * The panel that stackLayout shows at the top. It starts as the OPENAI panel and is changed
    * only by showProvider.
    */
   private ApiKeyPanel currentPanel;
   private StackLayout stackLayout;

   /**
    * The order matters. initLayout creates the widgets, updateState then reads and writes them,
    * and the final layout pass sizes the filled-in result.
    */
   public AiHelperPanel(Composite parent, TaskRunner taskRunner) {
      super(parent, SWT.NONE);
      this.taskRunner = taskRunner;
      this.initLayout();
      this.updateState();
      this.layout(true, true);
   }

   /**
    * Copies the stored settings into the widgets without changing their enabled state. When
    * organization policy disables AI Helper or restricted mode is on, both checkboxes are shown
    * unticked whatever the saved flags say.
    */
   private void refreshSelections() {
      AiSettings aiSettings = AiSettings.getInstance();
      boolean aiHelperEnabled = aiSettings.isAiHelperEnabled();
      boolean mcpEnabled = AiHelperUtils.isAiHelperPlusEnabled();
      if (OrganizationPolicy.isAiHelperDisabled() || FeatureFlags.isRestrictedMode()) {
         this.enableCheckbox.setSelection(false);
         mcpEnabled = false;
      } else {
         this.enableCheckbox.setSelection(aiHelperEnabled);
      }

      // mcpCheckbox exists only if AI_HELPER_PLUS was on when the panel was built, so it may be
      // null here.
      if (!PaintUtil.isNullOrDisposed(this.mcpCheckbox)) {
         this.mcpCheckbox.setSelection(mcpEnabled);
      }

      AiModel aiModel = aiSettings.getAiHelperModel();
      this.providerCombo.setSelectedValue(aiModel);
      // showProvider is called directly so the visible key panel matches the stored model.
      this.showProvider(aiModel);
      TemperatureLevel temperatureLevel = aiSettings.getAiHelperTemperature();
      this.temperatureCombo.setSelectedValue(temperatureLevel);
   }

   /**
    * Public, so callers can re-sync the panel after the settings change. refreshSelections must
    * run first because the dependent controls follow the enable checkbox selection it sets.
    * Example: policy allows AI Helper and the saved flag is false, so the checkbox stays editable
    * but unticked, and the combos, labels and key panels are greyed.
    */
   public void updateState() {
      this.refreshSelections();
      boolean isEnabled;
      if (!OrganizationPolicy.isAiHelperDisabled() && !FeatureFlags.isRestrictedMode()) {
         this.setControlsEnabled(this.enableCheckbox.getSelection());
         this.enableCheckbox.setEnabled(true);
         isEnabled = true;
      } else {
         this.setControlsEnabled(false);
         this.enableCheckbox.setEnabled(false);
         isEnabled = false;
      }

      if (!PaintUtil.isNullOrDisposed(this.mcpCheckbox)) {
         // This runs after setControlsEnabled, so its result wins. When policy allows AI Helper
         // and the flag is on, the MCP checkbox stays editable even while Enable AI Helper is
         // unticked.
         this.mcpCheckbox.setEnabled(isEnabled && FeatureFlags.AI_HELPER_PLUS.isEnabled());
      }

   }

   /**
    * A single-column grid with zero spacing that fills its parent in both directions.
    */
   private void initLayout() {
      GridLayout layout = GridLayoutBuilder.fillDefaults().spacing(0, 0).create();
      this.setLayout(layout);
      GridData gridData = GridDataBuilder.fillDefaults().grab(true, true).create();
      this.setLayoutData(gridData);
      this.buildContents();
   }

   /**
    * Children are added in this order: settings section, hidden header, selector row, key stack.
    * buildSettingsSection must come before buildProviderSection, which attaches a listener to the
    * enableCheckbox created there.
    */
   private void buildContents() {
      Composite settings = this.buildSettingsSection();

      this.buildHeader(this);

      this.buildProviderSection();
      settings.layout(true, true);
   }

   private Composite buildSettingsSection() {
      Composite settings = new Composite(this, SWT.NONE);
      settings.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      GridLayout gridLayout = GridLayoutBuilder.fillDefaults().margins(5, 5).spacing(-1, 20).create();
      settings.setLayout(gridLayout);
      this.taskRunner.run(() -> {
         Label aiSectionLabel = new Label(settings, SWT.NONE);
         aiSectionLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
         String text = "Configure the AI Helper tool";
         aiSectionLabel.setText(text);
         return new Pair(text, aiSectionLabel);
      });
      this.taskRunner.run(() -> {
         Label aiSectionDesc = new Label(settings, SWT.NONE);
         String text = "The AI helper leverages your chosen AI model’s services to create queries using natural language.";
         aiSectionDesc.setText(text);
         return new Pair(text, aiSectionDesc);
      });
      // Only the organization policy shows this warning; restricted mode disables the controls
      // without a notice.
      if (OrganizationPolicy.isAiHelperDisabled()) {
         InfoNotice aiHelperNotice = new InfoNotice(settings, "AI Helper has been disabled in your organization.", MessageType.WARNING);
         this.taskRunner.run(aiHelperNotice::getTextAndControl);
      }

      this.taskRunner.run(() -> {
         this.enableCheckbox = new Button(settings, SWT.CHECK);
         String text = "Enable AI Helper";
         this.enableCheckbox.setText(text);
         return new Pair(text, this.enableCheckbox);
      });
      // The flag is checked once at build time. If it is off, mcpCheckbox stays null, and each
      // later use guards for that.
      if (FeatureFlags.AI_HELPER_PLUS.isEnabled()) {
         this.taskRunner.run(() -> {
            this.mcpCheckbox = new Button(settings, SWT.CHECK);
            String text = "Enable MongoDB MCP Server";
            this.mcpCheckbox.setText(text);
            return new Pair(text, this.mcpCheckbox);
         });
      }

      return settings;
   }

   /**
    * Creates an empty header composite and hides it at once. The method is protected, so a
    * subclass can override it.
    */
   protected void buildHeader(Composite parent) {
      Composite header = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.fillDefaults().margins(5, 0).create());
      PaintUtil.hide(header);
   }

   private void buildProviderSection() {
      this.buildProviderSelector();
      Composite keyPanel = new Composite(this, SWT.NONE);
      GridData gd = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).create();
      keyPanel.setLayoutData(gd);
      ApiKeyPanel panelOpenAi = new ApiKeyPanel(keyPanel, this.taskRunner, AiModel.OPENAI);
      this.providerPanels.put(AiModel.OPENAI, panelOpenAi);
      ApiKeyPanel panelClaudeAi = new ApiKeyPanel(keyPanel, this.taskRunner, AiModel.CLAUDEAI);
      this.providerPanels.put(AiModel.CLAUDEAI, panelClaudeAi);
      AzureApiKeyPanel panelAzureAi = new AzureApiKeyPanel(keyPanel, this.taskRunner, AiModel.AZUREAI);
      this.providerPanels.put(AiModel.AZUREAI, panelAzureAi);
      // one key panel per provider, only the selected one is shown
      this.stackLayout = new StackLayout();
      keyPanel.setLayout(this.stackLayout);
      // Each panel loads its own stored key before any panel is shown.
      this.providerPanels.values().forEach(ApiKeyPanel::loadKey);
      // Ticking or unticking enables or greys the dependent controls right away. Nothing is saved
      // here; callers read isAiHelperEnabled later.
      this.enableCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> {
         this.setControlsEnabled(this.enableCheckbox.getSelection());
         AiHelperPanel.this.layout(true, true);
      }));
      // OPENAI is the initial top panel; refreshSelections later switches to the stored model.
      this.currentPanel = this.providerPanels.get(AiModel.OPENAI);
      this.stackLayout.topControl = this.currentPanel;
   }

   private void buildProviderSelector() {
      Composite selectorComposite = new Composite(this, SWT.NONE);
      int columnSpacing;
      // Column gap between the model and temperature rows is 2 on Mac and 4 on other platforms.
      if (Platform.isMac()) {
         columnSpacing = 2;
      } else {
         columnSpacing = 4;
      }

      // Two equal-width columns, with the model row on the left and the temperature row on the
      // right.
      GridLayout selectorLayout = GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(true).extendedMargins(0, 0, 0, 0).spacing(columnSpacing, 0).create();
      selectorComposite.setLayout(selectorLayout);
      GridData selectorGridData = GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
      selectorComposite.setLayoutData(selectorGridData);
      this.buildModelRow(selectorComposite);
      this.buildTemperatureRow(selectorComposite);
   }

   private void buildModelRow(Composite selectorComposite) {
      Composite row = AiHelperUtils.createFillComposite(selectorComposite, GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 10, 0).spacing(0, 0).create());
      this.taskRunner.run(() -> {
         Composite labelComposite = AiHelperUtils.createFillComposite(row, GridLayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(3, 3, 3, 10).create());
         this.modelLabel = new Label(labelComposite, SWT.NONE);
         String text = "Default Model";
         this.modelLabel.setText(text);
         return new Pair(text, this.modelLabel);
      });
      // Each AiModel is shown by its getModel() text.
      this.providerCombo = new EnumComboBox(row, (Function<AiModel, String>) (v) -> v.getModel());
      GridData gridData = GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
      this.providerCombo.setLayoutData(gridData);
      List enumList = Arrays.stream(AiModel.values()).toList();
      // OPENAI is preselected. Any later selection calls showProvider, which swaps the visible key
      // panel.
      this.providerCombo.setValues(enumList, AiModel.OPENAI);
      this.providerCombo.addSelectionHandler((Consumer<AiModel>) this::showProvider);
      this.taskRunner.run(() -> {
         Composite labelComposite = AiHelperUtils.createGridComposite(row, GridLayoutBuilder.swtDefaults().margins(3, 3).create());
         this.modelLink = new Link(labelComposite, SWT.NONE);
         this.modelLink.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).create());
         String text = "Enabled for all instances of the AI helper";
         this.modelLink.setText(text);
         this.applyLinkFont(this.modelLink);
         return new Pair(text, this.modelLink);
      });
   }

   public void buildTemperatureRow(Composite selectorComposite) {
      Composite row = AiHelperUtils.createFillComposite(selectorComposite, GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 10, 0).spacing(0, 0).create());
      this.taskRunner.run(() -> {
         Composite labelComposite = AiHelperUtils.createFillComposite(row, GridLayoutBuilder.fillDefaults().spacing(0, 0).extendedMargins(3, 3, 3, 10).create());
         this.temperatureLabel = new Label(labelComposite, SWT.NONE);
         String text = "Default Temperature";
         this.temperatureLabel.setText(text);
         return new Pair(text, this.temperatureLabel);
      });
      List enumList = Arrays.stream(TemperatureLevel.values()).toList();
      // Options are shown by getTemperatureString and start at TemperatureLevel.getDefault(),
      // which is LOW.
      this.temperatureCombo = new EnumComboBox(row, enumList, TemperatureLevel.getDefault(), (Function<TemperatureLevel, String>) (v) -> v.getTemperatureString());
      GridData comboGridData = GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create();
      this.temperatureCombo.setLayoutData(comboGridData);
      this.taskRunner.run(() -> {
         Composite labelComposite = AiHelperUtils.createFillComposite(row, GridLayoutBuilder.fillDefaults().margins(3, 3).create());
         // SWT.WRAP lets the hint break across lines.
         this.temperatureLink = new Link(labelComposite, SWT.WRAP);
         GridData linkGridData = GridDataBuilder.fillDefaults().grab(false, false).create();
         this.temperatureLink.setLayoutData(linkGridData);
         String text = "Control randomness in output, creativity vs coherence";
         this.temperatureLink.setText(text);
         this.applyLinkFont(this.temperatureLink);
         return new Pair(text, this.temperatureLink);
      });
   }

   /**
    * StackLayout only applies a new topControl on the next layout pass, so the relayout is
    * required for the swap to appear.
    */
   private void showProvider(AiModel selectedProvider) {
      this.currentPanel = this.providerPanels.get(selectedProvider);
      this.stackLayout.topControl = this.currentPanel;
      this.layout(true, true);
   }

   /**
    * The combos, plus the MCP checkbox when it exists, are enabled or disabled. The labels and
    * links stay enabled and only have their foreground dimmed. Every key panel follows the same
    * flag.
    */
   private void setControlsEnabled(boolean enabled) {
      Control[] controlsState = Stream.concat(Arrays.stream(new Control[]{this.providerCombo, this.temperatureCombo}), PaintUtil.isNullOrDisposed(this.mcpCheckbox) ? Stream.empty() : Stream.of(this.mcpCheckbox)).toArray((size) -> new Control[size]);
      Control[] controlsForeground = new Control[]{this.modelLabel, this.modelLink, this.temperatureLabel, this.temperatureLink};
      this.setControlsEnabledState(controlsState, enabled);
      this.setControlsForeground(controlsForeground, enabled);
      this.providerPanels.values().forEach((panel) -> panel.setEnabledState(enabled));
   }

   private void setControlsEnabledState(Control[] components, boolean enabled) {
      for (Control comp : components) {
         comp.setEnabled(enabled);
      }

   }

   private void setControlsForeground(Control[] components, boolean enabled) {
      for (Control comp : components) {
         // When enabled, the text takes the parent's foreground. When disabled, it takes the
         // theme's "text" colour at alpha 100.
         comp.setForeground(enabled ? comp.getParent().getForeground() : ColorUtil.withAlpha(Theme.getColor("text"), 100));
      }

   }

   /**
    * The link font is the panel's first FontData, shrunk by 3 points on Mac and by 1 elsewhere;
    * for example, 13 becomes 10 on Mac and 12 elsewhere. With no FontData the link keeps its font.
    */
   public void applyLinkFont(Link link) {
      FontData[] data = this.getFont().getFontData();
      if (data.length > 0) {
         int size = data[0].getHeight();
         if (Platform.isMac()) {
            size -= 3;
         } else {
            --size;
         }

         Font font = new Font(Display.getDefault(), data[0].getName(), size, SWT.NORMAL);
         // Fonts created with new must be disposed explicitly. Each call makes a fresh Font that
         // lives until this panel is disposed.
         this.addDisposeListener((e) -> font.dispose());
         link.setFont(font);
      }

   }

   /**
    * Returns the current text of the model's key field, which may not have been saved yet.
    */
   public String getApiKey(AiModel model) {
      return this.providerPanels.get(model).getKeyText().getText();
   }

   public String getAzureEndpoint() {
      // The cast holds because buildProviderSection stores an AzureApiKeyPanel under AZUREAI.
      AzureApiKeyPanel panel = (AzureApiKeyPanel)this.providerPanels.get(AiModel.AZUREAI);
      return panel.getEndpointField().getText();
   }

   public String getAzureDeployment() {
      AzureApiKeyPanel panel = (AzureApiKeyPanel)this.providerPanels.get(AiModel.AZUREAI);
      return panel.getDeploymentField().getText();
   }

   public boolean isAiHelperEnabled() {
      // Returns false once the checkbox is gone, for example after the panel is disposed.
      return PaintUtil.isNullOrDisposed(this.enableCheckbox) ? false : this.enableCheckbox.getSelection();
   }

   public boolean isMcpEnabled() {
      return PaintUtil.isNullOrDisposed(this.mcpCheckbox) ? false : this.mcpCheckbox.getSelection();
   }

   public AiModel getSelectedProvider() {
      // Falls back to OPENAI when the combo is missing or disposed, the same default the combo
      // starts with.
      return PaintUtil.isNullOrDisposed(this.providerCombo) ? AiModel.OPENAI : (AiModel)this.providerCombo.getSelectedValue();
   }

   public TemperatureLevel getSelectedTemperature() {
      // Falls back to the LOW default when the combo is missing or disposed.
      return PaintUtil.isNullOrDisposed(this.temperatureCombo) ? TemperatureLevel.getDefault() : (TemperatureLevel)this.temperatureCombo.getSelectedValue();
   }
}
