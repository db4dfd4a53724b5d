/*
 * Shows four options for the legacy UUID byte encoding that behave like one radio group, plus an
 * optional article link. Each option's callback clears the other three and records its choice in
 * selectedEncoding. loadValues clears all four and selects the one matching the stored value.
 * storeValues writes selectedEncoding to AppPreferences. Every option and the link is created
 * inside a search-entry supplier, so the option fields are assigned only once those suppliers run.
 */
package t3.utils.gui.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.AppInfo;
import t3.utils.FeatureFlags;
import t3.utils.Links;
import t3.utils.settings.AppPreferences;
import t3.utils.ad.options.UuidRepresentation;

public class UuidEncodingPreferencesPage extends t3.utils.gui.dialogs.preferences.TaskRunner {

    private t3.utils.gui.dialogs.preferences.EncodingOption rawEncodingOption;
    private t3.utils.gui.dialogs.preferences.EncodingOption dotNetEncodingOption;
    private t3.utils.gui.dialogs.preferences.EncodingOption javaEncodingOption;
    private t3.utils.gui.dialogs.preferences.EncodingOption pythonEncodingOption;

    /**
     * This holds the current choice. loadValues and the option callbacks set it, and storeValues
     * writes it without checking whether it changed.
     */
    private t3.utils.ad.options.UuidRepresentation selectedEncoding;

    public UuidEncodingPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(t3.utils.widgets.GridLayoutBuilder.swtDefaults()
            .spacing(-1, 5)
            .margins(25, 0)
            .build());
        container.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, true)
            .align(SWT.FILL, SWT.FILL)
            .build());

        Composite headerGroup = new Composite(container, SWT.NONE);
        headerGroup.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .margins(5, 5)
            .build());
        // The header asks to span two columns of the container's grid.
        headerGroup.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .span(2, 1)
            .build());
        registerSearchEntry(() -> {
            Label label = new Label(headerGroup, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry()
                .getBold(JFaceResources.DEFAULT_FONT));
            String text = "Legacy UUID (0x03) encoding";
            label.setText(text);
            return new Pair<>(text, label);
        });

        Composite encodingOptionsGroup = new Composite(container, SWT.NONE);
        encodingOptionsGroup.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .spacing(5, 10)
            .margins(5, 5)
            .build());
        encodingOptionsGroup.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .grab(true, false)
            .build());
        addEncodingOptions(encodingOptionsGroup);

        Composite linkGroup = new Composite(container, SWT.NONE);
        linkGroup.setLayout(t3.utils.widgets.GridLayoutBuilder.fillDefaults()
            .margins(5, 5)
            .build());
        // Aligning to the END and grabbing vertical space pushes the link to the bottom of the
        // page.
        linkGroup.setLayoutData(t3.utils.widgets.GridDataBuilder.fillDefaults()
            .align(SWT.FILL, SWT.END)
            .grab(true, true)
            .build());
        addBlogLink(linkGroup);

        // loadValues dereferences all four option fields, so it depends on the suppliers in
        // addEncodingOptions having assigned them.
        loadValues();
    }

    private void addBlogLink(Composite linkGroup) {
        // The link and its search entry are added only when the ROBO flag is disabled; otherwise
        // the link group stays empty.
        if (!FeatureFlags.ROBO.isEnabled()) {
            registerSearchEntry(() -> {
                Link blogLink = new Link(linkGroup, SWT.WRAP);
                String text = "Best Practices for UUID Data in Your MongoDB Database (articles.example)";
                // The link text is wrapped in an anchor pointing at Links.UUID_BEST_PRACTICES_URL,
                // so the visible text and the search entry text are the same.
                blogLink.setText("<a href=\"" + Links.UUID_BEST_PRACTICES_URL + "\">" + text + "</a>");
                blogLink.addSelectionListener(new BlogLinkSelectionAdapter(this));
                return new Pair<>(text, blogLink);
            });
        }
    }

    private void addEncodingOptions(Composite encodingOptionsGroup) {
        // Each callback clears the other three options before recording its own value, so at most
        // one option stays selected. The callbacks refer to options built by later suppliers,
        // which is fine because they run only on user action, after all four exist.
        registerSearchEntry(() -> {
            rawEncodingOption = new t3.utils.gui.dialogs.preferences.EncodingOption(encodingOptionsGroup, "No encoding/Raw data",
                "No conversion is being performed. Data is read, stored and displayed in the existing byte order.",
                () -> {
                    // For example, choosing Raw deselects .NET, Java and Python and sets
                    // selectedEncoding to RAW; the next storeValues saves RAW.
                    dotNetEncodingOption.setSelected(false);
                    javaEncodingOption.setSelected(false);
                    pythonEncodingOption.setSelected(false);
                    selectedEncoding = UuidRepresentation.RAW;
                });
            return rawEncodingOption.toSearchEntry();
        });

        registerSearchEntry(() -> {
            dotNetEncodingOption = new t3.utils.gui.dialogs.preferences.EncodingOption(encodingOptionsGroup, "Legacy .NET/C# encoding",
                "The default encoding used by the .NET/C# driver. " + AppInfo.getProductName()
                    + " will read, store and display the UUID the same way a .NET application would do.",
                () -> {
                    rawEncodingOption.setSelected(false);
                    javaEncodingOption.setSelected(false);
                    pythonEncodingOption.setSelected(false);
                    selectedEncoding = UuidRepresentation.CSUUID;
                });
            return dotNetEncodingOption.toSearchEntry();
        });

        registerSearchEntry(() -> {
            javaEncodingOption = new t3.utils.gui.dialogs.preferences.EncodingOption(encodingOptionsGroup, "Legacy Java encoding",
                "The default encoding used by the Java driver. " + AppInfo.getProductName()
                    + " will read, store and display the UUID the same way a Java application would do.",
                () -> {
                    rawEncodingOption.setSelected(false);
                    dotNetEncodingOption.setSelected(false);
                    pythonEncodingOption.setSelected(false);
                    selectedEncoding = UuidRepresentation.JUUID;
                });
            return javaEncodingOption.toSearchEntry();
        });

        registerSearchEntry(() -> {
            pythonEncodingOption = new t3.utils.gui.dialogs.preferences.EncodingOption(encodingOptionsGroup, "Legacy Python encoding",
                "The default encoding used by the Python driver. " + AppInfo.getProductName()
                    + " will read, store and display the UUID the same way a Python application would do.",
                () -> {
                    rawEncodingOption.setSelected(false);
                    dotNetEncodingOption.setSelected(false);
                    javaEncodingOption.setSelected(false);
                    selectedEncoding = UuidRepresentation.PYUUID;
                });
            return pythonEncodingOption.toSearchEntry();
        });
    }

    @Override
    protected void storeValues() {
        // The stored value is exactly what the last callback or loadValues left, even if the user
        // changed nothing.
        AppPreferences.getInstance().setUuidRepresentation(selectedEncoding);
    }

    @Override
    protected void loadValues() {
        // Clearing every option first lets each case set a single option. A stored value that
        // matches no case leaves all four cleared, while selectedEncoding still keeps that value.
        rawEncodingOption.setSelected(false);
        dotNetEncodingOption.setSelected(false);
        javaEncodingOption.setSelected(false);
        pythonEncodingOption.setSelected(false);

        selectedEncoding = AppPreferences.getInstance().getUuidRepresentation();
        switch (selectedEncoding) {
            case RAW:
                rawEncodingOption.setSelected(true);
                break;
            case CSUUID:
                dotNetEncodingOption.setSelected(true);
                break;
            case JUUID:
                javaEncodingOption.setSelected(true);
                break;
            case PYUUID:
                pythonEncodingOption.setSelected(true);
                break;
        }
    }

    @Override
    public void reload() {
        // Reloading re-reads AppPreferences, which discards any unsaved choice the user made in
        // the options.
        loadValues();
    }
}
