/*
 * SWT panel that shows a tutorial in an embedded browser. It loads an HTML template from the
 * classpath, fills in styling and jQuery, and shows it. The append methods write JavaScript calls
 * for title, subtitle, video, steps, button and checkbox into a caller's StringBuilder, and
 * runScript runs such a script on the UI thread once the browser has content. Messages from the
 * page reach handleInteraction, which closes the host or records the dont-show-again choice. That
 * choice is saved to the host when the panel is disposed.
 */
package t3.utils.tutorial;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.PaintUtil;
import t3.utils.widgets.tabs.AiHelperPanel;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.Platform;
import t3.utils.gui.ManagedPanel;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.panel.PanelParams;

public class TutorialPage extends AiHelperPanel implements ManagedPanel {

    private final String title;
    private final String subtitle;
    private final String videoUrl;
    private final List<TutorialStep> steps;
    private final TutorialHost host;
    private final String origin;

    private final Browser browser;
    /**
     * It starts true, so unless the page reports a change, true is saved to the host on dispose.
     */
    private boolean dontShowAgain = true;

    /**
     * Returns a builder bound to the parent, host and title, and the constructor copies that
     * builder's fields.
     */
    public static TutorialPageBuilder create(Composite parent, TutorialHost host, String title) {
        return new TutorialPageBuilder(parent, host, title);
    }

    TutorialPage(TutorialPageBuilder builder) {
        super(builder.parent, SWT.NONE);

        this.host = builder.host;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.videoUrl = builder.videoUrl;
        this.steps = builder.steps;
        this.origin = builder.origin;
        setLayout(GridLayoutBuilder.create().build());
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        // The browser must exist before loadPage, which writes the HTML into it.
        browser = createBrowser();
        loadPage();

        // The checkbox choice is saved whenever the panel is disposed, however that happens.
        addDisposeListener(e -> host.saveTutorialDontShowAgain(dontShowAgain));
    }

    @NotNull
    private Browser createBrowser() {
        Browser browser;
        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError e) {
            Logger.error(e, "Failed to initialize the Browser");
            dispose();
            throw e;
        }

        // In dark theme the browser starts hidden. runScript shows it after a script runs on
        // loaded content, and on Windows a resize also shows it.
        if (ThemeManager.INSTANCE.isDark()) {
            browser.setVisible(false);
        }

        if (Platform.isWindows()) {
            // on Windows the browser is made visible again once it gets resized
            addControlListener(new PageResizeListener(this, browser));
            browser.addControlListener(new BrowserResizeListener(this, browser));
        }

        browser.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        browser.setJavascriptEnabled(true);
        // Setting doit to false suppresses the browser's context menu.
        browser.addMenuDetectListener(event -> event.doit = false);
        browser.addProgressListener(new PageLoadListener(this));
        browser.addLocationListener(new PageLocationListener(this));

        return browser;
    }

    private void loadPage() {
        String resPath = "/t3/dataman/3ttutorial/index.html";
        // Any exception while reading or filling the template is caught below and only logged, so
        // the browser can stay empty.
        try (InputStream inputStream = TutorialPage.class.getResourceAsStream(resPath)) {
            String content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);

            Map<String, String> params = new HashMap<>();
            params.put("STYLING", ThemeManager.INSTANCE.getStyling());

            String jquery = loadJquery();
            params.put("JQUERY", jquery);

            // Double-brace placeholders such as {{STYLING}} and {{JQUERY}} are replaced with the
            // map values, and unknown names are left unchanged.
            String html = StringSubstitutor.replace(content, params, "{{", "}}");
            // setText is skipped if the browser was disposed meanwhile.
            if (!PaintUtil.isNullOrDisposed(browser)) {
                browser.setText(html);
            }
        }
        catch (Exception e) {
            Logger.error(e, "Unable to initialize tutorial page.");
        }
    }

    final void openLink(String link) {
        try {
            // Opens the link with the operating system's default handler, and errors are logged,
            // not thrown.
            Program.launch(link);
        } catch (Exception e){
            Logger.error(e, "Failed to open a link from the tutorial page.");
        }
    }

    private void logError(Throwable e) {
        Logger.error(e, "interaction with the browser component has failed.");
    }

    private String loadJquery() throws IOException {
        String resPath = "/t3/dataman/quickstart/scripts/jquery.js";
        try (InputStream injectedScript = TutorialPage.class.getResourceAsStream(resPath)) {
            return IOUtils.toString(injectedScript, StandardCharsets.UTF_8);
        }
    }

    final void runScript(String script) {
        // The panel and display are checked first, because asyncExec on a disposed display throws.
        if (isDisposed()) {
            return;
        }
        Display display = getDisplay();
        if (display.isDisposed()) {
            return;
        }
        // The script runs later on the UI thread, and the browser is checked again there because
        // it may be disposed in between.
        display.asyncExec(() -> {
            try {
                if (PaintUtil.isNullOrDisposed(browser)) {
                    return;
                }
                // A script runs only once the browser holds text, which loadPage sets. Before
                // that, the script is silently dropped.
                if (StringUtils.isNotEmpty(browser.getText())) {
                    browser.evaluate(script);
                    if (ThemeManager.INSTANCE.isDark()) {
                        browser.setVisible(true);
                    }
                }
            } catch (Exception e) {
                logError(e);
            }
        });
    }

    final void appendOrigin(StringBuilder sb) {
        // A null origin becomes an empty string, so the call is always emitted, for example
        // setTutorialOrigin('');.
        sb.append("setTutorialOrigin('" + Strings.nullToEmpty(origin) + "');");
    }

    final void appendTitle(StringBuilder sb) {
        sb.append("updateTitle('" + Strings.nullToEmpty(title) + "');");
    }

    final void appendSubtitle(StringBuilder sb) {
        sb.append("updateSubtitle('" + Strings.nullToEmpty(subtitle) + "');");
    }

    final void appendVideo(StringBuilder sb) {
        // A null becomes an empty string: no video.
        sb.append("updateTutorialVideo('" + Strings.nullToEmpty(videoUrl) + "');");
    }

    final void appendSteps(StringBuilder sb) {
        // Steps A/a and B/b yield updateSteps([{title:'A', text:'a'},{title:'B', text:'b'}]);, and
        // an empty list yields updateSteps([]);.
        StringBuilder b = new StringBuilder("updateSteps([");
        Function<TutorialStep, String> toString = s -> "{title:'" + s.getTitle() + "', text:'" + s.getDescription() + "'}";
        b.append(steps.stream().map(toString).collect(Collectors.joining(",")));
        b.append("]);");
        sb.append(b.toString());
    }

    final void appendCloseButton(StringBuilder sb) {
        sb.append("updateButtonText('" + "Close" + "');");
    }

    final void appendCheckbox(StringBuilder sb) {
        // Writes the current choice, for example updateCheckbox(true); before the page has
        // reported any change.
        sb.append(checkboxScript(dontShowAgain));
    }

    private String checkboxScript(boolean dontShowAgain) {
        return "updateCheckbox(" + dontShowAgain + ");";
    }

    final void handleInteraction(String interaction) {
        // getstarted closes the page. Any other interaction must look like action?key=value, or
        // parts[1] throws ArrayIndexOutOfBoundsException.
        if ("getstarted".equals(interaction)) {
            close(true);
            return;
        }

        String[] parts = interaction.split("\\?");
        String action = parts[0];
        // Only the text after the last = is used, so dont-show-again?checked=false sets
        // dontShowAgain to false. Other actions are parsed and ignored.
        String rawValue = parts[1].substring(parts[1].lastIndexOf("=") + 1);
        // parseBoolean gives true only for "true" in any letter case, and any other text gives
        // false.
        boolean value = Boolean.parseBoolean(rawValue);
        if ("dont-show-again".equals(action)) {
            dontShowAgain = value;
        }
    }

    @Override
    public boolean setFocus() {
        // Focus is passed on to the browser so keyboard input reaches the page, and the method
        // always reports true.
        super.setFocus();
        if (!PaintUtil.isNullOrDisposed(browser)) {
            browser.setFocus();
        }
        return true;
    }

    public static TutorialStep createStep(String title, String description) {
        return new TutorialStep(title, description);
    }

    /**
     * Each call returns a new Notification, which getParams also returns.
     */
    public Notification newParams() {
        return new Notification();
    }

    @Override
    public boolean close(boolean grabFocus) {
        // Closing disposes the host rather than this panel directly. grabFocus is not used, and
        // the result is always true.
        host.dispose();
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public PanelParams getParams() {
        return newParams();
    }
}
