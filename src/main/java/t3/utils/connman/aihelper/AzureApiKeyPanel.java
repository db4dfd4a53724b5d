/*
 * Extends the API key panel with Azure Deployment Name and Endpoint inputs, each with a label and
 * a help link, placed in two equal-width columns under the key input. The base constructor calls
 * buildLayout, which reaches the buildHeader override here before this constructor body runs, so
 * these widget fields are assigned during super construction. Adding initializers to these fields
 * would overwrite those widgets afterwards. loadKey fills the inputs from the Azure settings
 * group, and setEnabledState and updateNoticeVisibility extend the base versions to cover the
 * extra controls.
 */
package t3.utils.connman.aihelper;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.utils.AppState;
import t3.utils.Platform;
import t3.utils.StyleUtils;
import t3.utils.FeatureFlags;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.settings.groups.AiSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;

public class AzureApiKeyPanel extends ApiKeyPanel {

    /**
     * Holds the last value loaded from settings or passed to the setter; it does not follow edits
     * made in deploymentField.
     */
    private String deploymentName;
    private String endpoint;
    private Text endpointField;
    private Text deploymentField;
    private Link deploymentLink;
    private Link endpointLink;
    private Label deploymentLabel;
    private Label endpointLabel;

    public AzureApiKeyPanel(Composite parent, TaskRunner taskRunner, AiModel provider) {
        super(parent, taskRunner, provider);
    }

    @Override
    protected void buildHeader(Composite parent) {
        super.buildHeader(parent);

        // Parented to keyGroup rather than to parent, so the two columns sit in the same group as
        // the key field, after the key input and documentation link that the base header created.
        Composite container = new Composite(keyGroup, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(0, 0, 0, 0)
                .spacing(15, 0)
                .equalWidth(true)
                .numColumns(2)
                .create());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        buildDeploymentRow(container);
        buildEndpointRow(container);
    }

    private void buildDeploymentRow(Composite parent) {
        final Composite column = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.fillDefaults()
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .create());
        // The label and the link are created only when their registered task runs, so
        // deploymentLabel and deploymentLink stay null until then. setEnabledState and
        // updateNoticeVisibility dereference them.
        taskRunner.register(() -> {
            final Composite labelComposite = AiHelperUtils.createFillComposite(column, GridLayoutBuilder.fillDefaults()
                    .spacing(0, 0)
                    .extendedMargins(3, 3, 3, 3)
                    .create());
            deploymentLabel = new Label(labelComposite, SWT.NONE);
            String label = "Deployment Name:";
            deploymentLabel.setText(label);
            return new Pair<>(label, deploymentLabel);
        });

        Composite fieldComposite = AiHelperUtils.createFillComposite(column, GridLayoutBuilder.fillDefaults()
                .spacing(5, 0)
                .numColumns(1)
                .create());

        deploymentField = (Text) ToolBarFactory.TEXT.create(fieldComposite);
        deploymentField.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).create());
        // Each inserted chunk is sanitized and stripped on its own: pasting " my-deploy " inserts
        // "my-deploy", and typing a single space inserts nothing.
        deploymentField.addVerifyListener(evt -> evt.text = StyleUtils.sanitize(evt.text).strip());


        Composite linkComposite = AiHelperUtils.createFillComposite(fieldComposite, GridLayoutBuilder.fillDefaults()
                .extendedMargins(3, 3, 3, 20)
                .spacing(Platform.isMac() ? 2 : 4, 0)
                .spacing(0, 0)
                .create());

        taskRunner.register(() -> {
            deploymentLink = new Link(linkComposite, SWT.WRAP);
            deploymentLink.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            // Unlike the base documentation link, this listener is given only the panel and no
            // URL.
            deploymentLink.addSelectionListener(new DeploymentsLinkListener(this));
            String text = "Refers to the user-defined name given to a specific model deployment, " +
                    "found <a href=\"https://oai.azure.com/resource/deployments\">here</a>";
            deploymentLink.setText(text);
            applySmallFont(deploymentLink);
            return new Pair<>(text, deploymentLink);
        });
    }

    private void buildEndpointRow(Composite parent) {
        final Composite column = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.fillDefaults()
                .extendedMargins(0, 0, 0, 0)
                .spacing(0, 0)
                .create());
        taskRunner.register(() -> {
            final Composite labelComposite = AiHelperUtils.createDefaultComposite(column);
            endpointLabel = new Label(labelComposite, SWT.NONE);
            String label = "Azure AI API Endpoint:";
            endpointLabel.setText(label);
            return new Pair<>(label, endpointLabel);
        });

        Composite fieldComposite = AiHelperUtils.createFillComposite(column, GridLayoutBuilder.fillDefaults()
                .spacing(5, 0)
                .numColumns(1)
                .create());

        endpointField = (Text) ToolBarFactory.TEXT.create(fieldComposite);
        // Unlike the deployment field, the endpoint field grabs spare horizontal space.
        endpointField.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        endpointField.addVerifyListener(evt -> evt.text = StyleUtils.sanitize(evt.text).strip());

        Composite linkComposite = new Composite(fieldComposite, SWT.NONE);
        linkComposite.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(3, 3, 3, 3)
                .spacing(Platform.isMac() ? 2 : 4, 0)
                .spacing(0, 0)
                .create());

        GridData layoutData = GridDataBuilder.fillDefaults()
                .grab(true, false)
                .span(2, 1)
                .create();
        linkComposite.setLayoutData(layoutData);

        taskRunner.register(() -> {
            endpointLink = new Link(linkComposite, SWT.WRAP);
            endpointLink.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            endpointLink.addSelectionListener(new PortalLinkListener(this));
            String text = "Provide an Azure AI Endpoint key, which requires a pre-existing account " +
                    "and can be generated <a href=\"https://portal.azure.com\">here</a>";
            endpointLink.setText(text);
            applySmallFont(endpointLink);
            return new Pair<>(text, endpointLink);
        });
    }

    @Override
    public void loadKey() {
        AiSettings aiSettings = AiSettings.getInstance();
        boolean isUnrestricted = !FeatureFlags.isRestrictedMode();
        // The base loadKey reads only OpenAI and Claude settings, so this override must set apiKey
        // itself; it reads the Azure group whatever the provider is.
        apiKey = aiSettings.getAzureAiSettings().getSecret();
        deploymentName = aiSettings.getAzureAiSettings().getDeployment();
        endpoint = aiSettings.getAzureAiSettings().getEndpoint();
        // The key is bound into the masked field only when one is stored and restricted mode is
        // off.
        if (apiKey.isSet() && isUnrestricted) {
            AiHelperUtils.bindPasswordText(apiKey, keyText);
        }
        // In restricted mode the stored deployment and endpoint are still kept in the fields above
        // but are not shown in the text boxes.
        if (!FeatureFlags.isRestrictedMode()) {
            deploymentField.setText(deploymentName);
            endpointField.setText(endpoint);
        }
    }

    @Override
    public void setEnabledState(boolean isEnabled) {
        // The base call handles the key field, the toggle, the documentation link and the key
        // label. Its updateNoticeVisibility call already dispatches to the override below.
        super.setEnabledState(isEnabled);
        Control[] fields = {endpointField, deploymentField};
        Control[] labels = {deploymentLabel, endpointLabel, deploymentLink, endpointLink};
        AiHelperUtils.setControlsEnabled(fields, isEnabled);
        AiHelperUtils.setControlsForeground(labels, isEnabled);
        updateNoticeVisibility();
    }

    @Override
    protected void updateNoticeVisibility() {
        super.updateNoticeVisibility();
        // Uses the same condition as the base method, so the Azure links are disabled exactly when
        // the notice is hidden and the documentation link is disabled.
        if (FeatureFlags.isRestrictedMode() || AppState.getInstance().isLocked()) {
            deploymentLink.setEnabled(false);
            endpointLink.setEnabled(false);
        } else {
            deploymentLink.setEnabled(true);
            endpointLink.setEnabled(true);
        }
        layout(true, true);
    }

    /**
     * Changes only the stored value; the text box is left as it is, and loadKey overwrites the
     * value from settings.
     */
    public void setDeploymentName(String deploymentName) {
        this.deploymentName = deploymentName;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDeploymentName() {
        return deploymentName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Callers read current user input through these fields, since getDeploymentName and
     * getEndpoint return stored values, not the text box contents.
     */
    public Text getEndpointField() {
        return endpointField;
    }

    public Text getDeploymentField() {
        return deploymentField;
    }
}
