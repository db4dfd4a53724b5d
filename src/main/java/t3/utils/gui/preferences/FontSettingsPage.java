/*
 * Shows the editor font as a preview label and lets the user change it. createContents lays out a
 * label, the Change… and Default font buttons, and a preview that spans all three columns, then
 * loadValues reads the stored name, height and style into selectedFont. Change… opens a FontDialog
 * preset to selectedFont and adopts what it returns. applyChanges writes selectedFont back into
 * EditorTextFormattingSettings. The preview holds one Font at a time, freed when it is replaced or
 * when the label is disposed.
 */
package t3.utils.gui.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.dialogs.preferences.TaskRunner;
import t3.utils.settings.groups.EditorTextFormattingSettings;

/**
 * Page for the editor font: a preview in the chosen font, "Change..." to pick another one and
 * "Default font" to go back to the platform's text font. The choice is stored on OK.
 */
public class FontSettingsPage extends TaskRunner {
    FontData selectedFont;
    Label previewLabel;
    private Font previewFont;

    public FontSettingsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        root = new Composite(parent, SWT.NONE);
        root.setLayout(new GridLayout(3, false));
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        register(() -> {
            Label label = new Label(root, SWT.NONE);
            String text = "Editor font:";
            label.setText(text);
            return new Pair<>(text, label);
        });
        Button change = new Button(root, SWT.PUSH);
        change.setText("Change...");
        change.addListener(SWT.Selection, e -> {
            FontDialog dialog = new FontDialog(root.getShell());
            dialog.setFontList(new FontData[] {selectedFont});
            FontData chosen = dialog.open();
            // FontDialog.open returns null on Cancel, which keeps the previous font.
            if (chosen != null) {
                selectedFont = chosen;
                applyFont(chosen, previewLabel);
            }
        });
        Button reset = new Button(root, SWT.PUSH);
        reset.setText("Default font");
        reset.addSelectionListener(new FontChangeListener(this));

        previewLabel = new Label(root, SWT.BORDER);
        previewLabel.setText("db.collection.find({ name: \"value\" })");
        previewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        previewLabel.addDisposeListener(e -> disposePreviewFont());
        // loadValues passes previewLabel to applyFont, so the label must already exist.
        loadValues();
    }

    @Override
    protected void loadValues() {
        EditorTextFormattingSettings settings = EditorTextFormattingSettings.getInstance();
        selectedFont = new FontData(settings.getEditorFontName(), settings.getEditorFontHeight(),
                settings.getEditorFontStyle());
        applyFont(selectedFont, previewLabel);
    }

    void applyFont(FontData fontData, Label label) {
        // The new font is set on the label before the old one is disposed, so the label never
        // refers to a freed font.
        Font font = new Font(label.getDisplay(), fontData);
        label.setFont(font);
        disposePreviewFont();
        previewFont = font;
        // The tooltip is the name and point height, for example "Monospace 10".
        label.setToolTipText(fontData.getName() + " " + fontData.getHeight());
        // Lays out the whole page again so the preview's height follows the new font size.
        label.getParent().layout(true, true);
    }

    private void disposePreviewFont() {
        if (previewFont != null) {
            previewFont.dispose();
            previewFont = null;
        }
    }

    @Override
    protected void applyChanges() {
        EditorTextFormattingSettings settings = EditorTextFormattingSettings.getInstance();
        settings.setEditorFontName(selectedFont.getName());
        // Name, height and style together make up the stored font, matching the three values
        // loadValues reads.
        settings.setEditorFontHeight(selectedFont.getHeight());
        settings.setEditorFontStyle(selectedFont.getStyle());
    }
}
