/*
 * Builds one AiHelperPanel that fills the page. applyChanges copies the panel's enabled flags,
 * provider and temperature into the AiSettings singleton. Outside restricted mode it also replaces
 * the OpenAI, Claude and Azure settings with new objects built from the panel's key fields, plus
 * the Azure endpoint and deployment. reload hands off to the panel's updateState.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.FeatureFlags;
import t3.utils.connman.aihelper.AiHelperPanel;
import t3.utils.connman.aihelper.AiModel;
import t3.utils.connman.aihelper.AzureAiSettings;
import t3.utils.connman.aihelper.OpenAiSettings;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.settings.groups.AiSettings;

/**
 * Page for the AI Helper: the panel shows the stored AI settings, and OK stores what it holds.
 */
public class AiHelperPreferencesPage extends TaskRunner {
    private AiHelperPanel panel;

    public AiHelperPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        root = new Composite(parent, SWT.NONE);
        root.setLayout(new GridLayout(1, false));
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        panel = new AiHelperPanel(root, this);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @Override
    protected void applyChanges() {
        AiSettings settings = AiSettings.getInstance();
        settings.setAiHelperEnabled(panel.isAiHelperEnabled());
        settings.setAiHelperMongoMcpEnabled(panel.isMcpEnabled());
        settings.setAiHelperModel(panel.getSelectedProvider());
        settings.setAiHelperTemperature(panel.getSelectedTemperature());
        // In restricted mode the key fields stay empty, so the stored keys are left as they are.
        if (FeatureFlags.isRestrictedMode()) {
            return;
        }
        // Each provider setting is replaced as a whole by a new object that holds only the fields
        // set here.
        OpenAiSettings openAi = new OpenAiSettings();
        openAi.setSecretText(panel.getApiKey(AiModel.OPENAI));
        settings.setOpenAiSettings(openAi);
        // The Claude key is stored in an OpenAiSettings object and carries only its secret text.
        OpenAiSettings claude = new OpenAiSettings();
        claude.setSecretText(panel.getApiKey(AiModel.CLAUDEAI));
        settings.setClaudeAiSettings(claude);
        AzureAiSettings azure = new AzureAiSettings();
        azure.setSecretText(panel.getApiKey(AiModel.AZUREAI));
        // Azure alone also stores an endpoint and a deployment next to its key.
        azure.setEndpoint(panel.getAzureEndpoint());
        azure.setDeployment(panel.getAzureDeployment());
        settings.setAzureAiSettings(azure);
    }

    @Override
    public void reload() {
        panel.updateState();
    }
}
