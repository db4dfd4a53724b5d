package t3.utils.connman.aihelper;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.dataman.gui.aihelper.AiHelperUtils;
import t3.utils.AppState;
import t3.utils.Platform;
import t3.utils.StyleUtils;
import t3.utils.ai.credential.PasswordCredential;
import t3.utils.FeatureFlags;
import t3.utils.gui.dialogs.preferences.InfoNotice;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;
import t3.utils.settings.groups.AiSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.ToolBarFactory;

public class ApiKeyPanel extends Composite {
    private final boolean revealDisabled;
    final char noEchoChar;
    protected String storageNote;
    protected Label keyLabel;
    protected Text keyText;
    protected Link docLink;
    protected Composite noticeComposite;
    protected ToolBar noticeBar;
    protected ToolItem toggleItem;
    protected AiModel provider;
    protected PasswordCredential apiKey;
    protected Composite keyGroup;
    final char maskChar;
    TaskRunner taskRunner;


    public ApiKeyPanel(Composite parent, TaskRunner taskRunner, AiModel provider) {
        super(parent, SWT.NONE);
        noEchoChar = '\u0000';
        storageNote = "Passwords are encrypted for storage.";
        revealDisabled = FeatureFlags.isPasswordRevealDisabled();

        setLayout(GridLayoutBuilder.fillDefaults()
                .create());
        this.provider = provider;
        this.taskRunner = taskRunner;

        if (!Platform.isMac() && !Platform.isWindows()) {
            maskChar = '*';
        } else {
            maskChar = '\u25CF';
        }

        buildLayout();
    }

    protected void buildLayout() {
        if (revealDisabled) {
            storageNote = "The option to reveal passwords has been disabled in this installation.\n\n"
                    + storageNote;
        }
        buildHeader(this);
        buildNoticeRow();
    }

    protected void buildHeader(Composite parent) {
        buildKeyInput(parent, String.format("%s API Key:", provider.getProviderName()));
        buildDocLink(provider.getApiUrl(), provider.getApiDocumentationInfo());
    }

    protected void buildKeyInput(Composite parent, String labelText) {
        keyGroup = AiHelperUtils.createGridComposite(parent, GridLayoutBuilder.defaults()
                .spacing(0, 0)
                .margins(0, 0)
                .create());

        Composite labelRow = new Composite(keyGroup, SWT.NONE);
        labelRow.setLayout(GridLayoutBuilder.fillDefaults()
                .extendedMargins(0, 0, 10, 0)
                .spacing(Platform.isMac() ? 2 : 4, 0)
                .numColumns(2)
                .create());

        taskRunner.register(() -> {
            Composite labelComposite = AiHelperUtils.createDefaultComposite(labelRow);
            keyLabel = new Label(labelComposite, SWT.NONE);
            keyLabel.setText(labelText);
            return new Pair<>(labelText, keyLabel);
        });

        noticeBar = PaintUtil.createNoteToolBar(labelRow, storageNote, 200);

        buildKeyField(keyGroup);

        bindToggle(toggleItem, keyText);
    }

    public void buildKeyField(Composite parent) {
        Composite fieldRow = AiHelperUtils.createFillComposite(parent, GridLayoutBuilder.fillDefaults()
                .spacing(5, 0)
                .numColumns(2)
                .create());

        keyText = (Text) ToolBarFactory.PASSWORD_TEXT.create(fieldRow);
        keyText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        keyText.addVerifyListener(evt -> {
            evt.text = StyleUtils.sanitize(evt.text).strip();
        });

        ToolBar keyToolbar = (ToolBar) ToolBarFactory.TOOL_BAR.create(fieldRow);
        keyToolbar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).create());

        toggleItem = new ToolItem(keyToolbar, SWT.PUSH);
        toggleItem.setImage(ImageLoader.getImage(ImageName.ShowPassword));
    }

    protected void bindToggle(ToolItem toggleItem, Text keyText) {
        toggleItem.addSelectionListener(new PasswordToggleListener(this, keyText, toggleItem));
        if (revealDisabled) {
            toggleItem.setEnabled(false);
        }
    }

    protected void buildDocLink(String apiUrl, String linkText) {
        Composite linkRow = AiHelperUtils.createFillComposite(keyGroup, GridLayoutBuilder.fillDefaults()
                .extendedMargins(3, 3, 3, 10)
                .create());
        taskRunner.register(() -> {
            docLink = new Link(linkRow, SWT.WRAP);
            docLink.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            docLink.addSelectionListener(new UrlLinkListener(this, apiUrl));
            docLink.setText(linkText);
            applySmallFont(docLink);
            return new Pair<>(linkText, docLink);
        });
    }

    public void applySmallFont(Link link) {
        FontData[] fontData = this.getFont().getFontData();
        if (fontData.length > 0) {
            int height = fontData[0].getHeight();
            if (Platform.isMac()) {
                height -= 3;
            } else {
                height--;
            }
            Font font = new Font(Display.getDefault(), fontData[0].getName(), height, SWT.NORMAL);
            this.addDisposeListener(e -> font.dispose());
            link.setFont(font);
        }
    }

    protected Composite buildNotice(Composite parent, String notificationInfo, GridData layoutData) {
        Composite notice = new Composite(parent, SWT.NONE);
        notice.setLayout(GridLayoutBuilder.fillDefaults()
                .create());
        notice.setLayoutData(layoutData);
        InfoNotice infoNotice = new InfoNotice(notice, notificationInfo, MessageType.INFO);
        taskRunner.register(infoNotice::createContent);
        return notice;
    }

    protected void buildNoticeRow() {
        int colSpan = (AiModel.AZUREAI.equals(provider)) ? 2 : 1;
        GridData layoutData = GridDataBuilder.fillDefaults()
                .grab(true, false)
                .span(colSpan, 1)
                .create();
        this.noticeComposite = buildNotice(keyGroup, provider.getNotificationInfo(), layoutData);
    }


    public void loadKey() {
        AiSettings aiSettings = AiSettings.getInstance();
        boolean isUnrestricted = !FeatureFlags.isRestrictedMode();
        if (provider.equals(AiModel.OPENAI)) {
            this.apiKey = aiSettings.getOpenAiSettings().getSecret();
        }
        if (provider.equals(AiModel.CLAUDEAI)) {
            this.apiKey = aiSettings.getClaudeAiSettings().getSecret();
        }
        if (apiKey.isSet() && isUnrestricted) {
            AiHelperUtils.bindPasswordText(apiKey, keyText);
        }
    }

    public Text getKeyText() {
        return keyText;
    }

    public void setEnabledState(boolean isEnabled) {
        Control[] fields = {keyText};
        ToolItem[] toolItems = {toggleItem};
        Control[] labels = {docLink, keyLabel};
        AiHelperUtils.setControlsEnabled(fields, isEnabled);
        AiHelperUtils.setToolItemsEnabled(toolItems, isEnabled);
        AiHelperUtils.setControlsForeground(labels, isEnabled);
        updateNoticeVisibility();
    }

    protected void updateNoticeVisibility() {
        if (FeatureFlags.isRestrictedMode() || AppState.getInstance().isLocked()) {
            noticeComposite.setVisible(false);
            ((GridData) noticeComposite.getLayoutData()).exclude = true;
            noticeBar.setEnabled(false);
            docLink.setEnabled(false);
        } else {
            noticeComposite.setVisible(true);
            ((GridData) noticeComposite.getLayoutData()).exclude = false;
            noticeBar.setEnabled(true);
            docLink.setEnabled(true);
        }
        layout(true, true);
    }
}
