/*
 * Modal import dialog. One node is built per ImportType, in ordinal order, so a table row index,
 * an ImportType ordinal and a nodes index all point to the same kind. Selecting a row updates the
 * help text. Next, or a double-click, checks the node and the licence before building that kind's
 * page below the table. The target combo reports each choice to the owner, which the nodes and the
 * page read back.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.utils.connman.ConnectionInfo;
import t3.utils.LicenseManager;
import t3.utils.export.importui.BsonFolderImportTab;
import t3.utils.export.importui.CollectionImportTab;
import t3.utils.export.importui.CsvImportTab;
import t3.utils.export.importui.ImportPane;
import t3.utils.export.importui.ImportSourceNode;
import t3.utils.export.importui.ImportType;
import t3.utils.export.importui.Notification;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.parts.TabHost;

/**
 * The import dialog: it lists the kinds of import with their help text. Choosing a kind (when a
 * target connection is selected and the licence allows the kind) shows that kind's page.
 */
public class ImportDialog extends Dialog implements TabHost {
    private final Notification owner;
    /**
     * Filled in the constructor, in the same order as ImportType.values().
     */
    private final List<ImportSourceNode> nodes = new ArrayList<>();
    Table typeTable;
    Label helpLabel;
    Combo targetCombo;
    Composite pageArea;

    public ImportDialog (final Shell parent, final Notification owner) {
        super(parent);
        this.owner = owner;
        setShellStyle(getShellStyle() | SWT.RESIZE);
        for (final ImportType type : ImportType.values()) {
            nodes.add(ImportSourceNode.forType(owner, type));
        }
    }

    @Override
    protected void configureShell (final Shell shell) {
        super.configureShell(shell);
        shell.setText("Import");
    }

    @Override
    protected Control createDialogArea (final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        typeTable = new Table(area, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, false, true);
        tableData.widthHint = 240;
        typeTable.setLayoutData(tableData);
        for (final ImportSourceNode node : nodes) {
            new TableItem(typeTable, SWT.NONE).setText(node.getText());
        }
        helpLabel = new Label(area, SWT.WRAP);
        final GridData helpData = new GridData(SWT.FILL, SWT.FILL, true, true);
        helpData.widthHint = 520;
        helpLabel.setLayoutData(helpData);
        typeTable.addListener(SWT.Selection, e -> showHelp());
        // Double-click or Enter on a row acts like the Next button.
        typeTable.addListener(SWT.DefaultSelection, e -> buttonPressed(IDialogConstants.NEXT_ID));

        new Label(area, SWT.NONE).setText("Target connection:");
        targetCombo = new Combo(area, SWT.READ_ONLY);
        targetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (final ConnectionInfo target : owner.getTargets()) {
            targetCombo.add(String.valueOf(target.getName()));
        }
        // With a target available, the first one is selected in both the combo and the owner, so
        // combo index 0 matches getTargets().get(0).
        if (owner.isTargetAvailable()) {
            targetCombo.select(0);
            owner.selectTarget(owner.getTargets().get(0));
        } else {
            // With no target, a placeholder item is shown and the combo is disabled, so the
            // listener below is not reached by the user.
            targetCombo.add("(no open connection)");
            targetCombo.select(0);
            targetCombo.setEnabled(false);
        }
        // Relies on the combo items being added in getTargets() order, so the selection index is
        // also the target's list index.
        targetCombo.addListener(SWT.Selection, e -> owner.selectTarget(owner.getTargets().get(targetCombo.getSelectionIndex())));

        pageArea = new Composite(area, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        final GridData pageData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // Excluded from the grid until a page is shown, so the empty area takes no room at first.
        pageData.exclude = true;
        pageArea.setLayoutData(pageData);

        // Preselecting the first row means the help text is filled on open.
        typeTable.select(0);
        showHelp();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar (final Composite parent) {
        // Next is the default button, so Enter in the dialog runs next().
        createButton(parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, true);
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed (final int buttonId) {
        if (buttonId == IDialogConstants.NEXT_ID) {
            next();
        } else if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    ImportType getSelectedType () {
        final int index = typeTable.getSelectionIndex();
        // Maps the row index to the ImportType of the same ordinal, or returns null when no row is
        // selected.
        return index < 0 ? null : ImportType.values()[index];
    }

    private void showHelp () {
        final ImportType type = getSelectedType();
        helpLabel.setText(type == null ? "" : type.getDescriptionTitle() + "\n\n" + type.getDescriptionExtra());
        // Relayouts the whole area, because wrapped help text of a new length changes its height.
        helpLabel.getParent().layout(true, true);
    }

    /**
     * Shows the page of the chosen kind, if a target is selected and the licence allows the kind.
     */
    private void next () {
        final ImportType type = getSelectedType();
        if (type == null) {
            return;
        }
        // The node's own check decides whether this kind can go on, and a prompt to open a
        // connection is shown otherwise.
        if (!nodes.get(type.ordinal()).isSelectable()) {
            ErrorDialogs.showMessage(getShell(), "Import", "Please open and select the connection to import into first.");
            return;
        }
        // When the licence check refuses, nothing more happens.
        if (!LicenseManager.checkFeature(getShell(), type.getAppFeature())) {
            return;
        }
        showPage(type, owner.getSelectedTarget());
    }

    void showPage (final ImportType type, final ConnectionInfo target) {
        // Disposes the earlier page first, so only one kind's page is in the area at a time.
        for (final Control child : pageArea.getChildren()) {
            child.dispose();
        }
        switch (type) {
            case CSV:
                new CsvImportTab(pageArea, target).getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                break;
            case BSON_FOLDER:
                // The folder import builds its pane through a view that gets this dialog as its
                // TabHost. The target is set before the control is created.
                final ImportPane pane = new BsonFolderImportTab().createView(this);
                pane.setTarget(target);
                pane.createControl(pageArea).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                break;
            case COLLECTION:
                new CollectionImportTab(pageArea, target).getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                break;
            default:
                // Any other kind gets a notice in place of a page.
                new Label(pageArea, SWT.WRAP).setText(type.getDescriptionTitle() + ": this kind of import is not available in this build.");
                break;
        }
        ((GridData) pageArea.getLayoutData()).exclude = false;
        pageArea.setVisible(true);
        getShell().layout(true, true);
        // Grows or shrinks the shell to the preferred size of the new page.
        getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
}
