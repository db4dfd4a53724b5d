/*
 * A resizable JFace dialog shows a checkable tree with one node per source collection of the
 * context and its fields as children. Ticking writes straight into each FieldInfo's selected flag,
 * so changes land on the context's objects at once, not on OK. Preview hands the context to
 * onPreview and leaves the dialog open. OK builds result's prompt message, makes result the
 * owner's promptData, files each source info in promptDataByKey under its connection, and notifies
 * the owner.
 */
package t3.dataman.gui.aihelp;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.dataman.gui.prompt.CollectionInfo;
import t3.utils.accessibility.AccessibilityUtil;
import t3.dataman.gui.prompt.FieldInfo;
import t3.dataman.gui.prompt.PromptContext;
import t3.utils.widgets.GridDataBuilder;

/**
 * Lets the user tick the fields of each scanned collection that the prompt names. Preview shows
 * the prompt of the ticked fields; OK makes them the helper's prompt data.
 */
class PromptDataDialog extends Dialog {

	/**
	 * CLIENT_ID + 1 keeps the Preview id clear of JFace's standard button ids.
	 */
	private static final int PREVIEW_ID = IDialogConstants.CLIENT_ID + 1;

	private final AiHelpComposite owner;
	private final PromptContext context;
	private final Consumer<PromptContext> onPreview;
	private final PromptContext result;

	PromptDataDialog(AiHelpComposite owner, Shell parent, PromptContext context, Consumer<PromptContext> onPreview, PromptContext result) {
		super(parent);
		this.owner = owner;
		this.context = context;
		this.onPreview = onPreview;
		this.result = result;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Configure prompt");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		new Label(area, SWT.NONE).setText("Fields sent with each question:");
		Tree tree = new Tree(area, SWT.BORDER | SWT.CHECK);
		tree.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(400, 300).build());
		for (CollectionInfo collection : context.getSourceInfos()) {
			TreeItem collectionItem = new TreeItem(tree, SWT.NONE);
			collectionItem.setText(collection.getConnection().getCollection());
			for (FieldInfo field : collection.getFieldInfos()) {
				TreeItem fieldItem = new TreeItem(collectionItem, SWT.NONE);
				fieldItem.setText(field.toString());
				fieldItem.setData(field);
				fieldItem.setChecked(field.isSelected());
			}
			// A collection starts ticked when at least one field is selected; with no fields it
			// starts unticked.
			collectionItem.setChecked(collection.getFieldInfos().stream().anyMatch(FieldInfo::isSelected));
			collectionItem.setExpanded(true);
		}
		tree.addListener(SWT.Selection, e -> {
			// Plain row selection is ignored; only check-box toggles change the data.
			if (e.detail != SWT.CHECK) {
				return;
			}
			TreeItem item = (TreeItem) e.item;
			if (item.getData() instanceof FieldInfo field) {
				field.setSelected(item.getChecked());
			} else {
				for (TreeItem child : item.getItems()) {
					child.setChecked(item.getChecked());
					((FieldInfo) child.getData()).setSelected(item.getChecked());
				}
			}
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, PREVIEW_ID, "Preview", false);
		super.createButtonsForButtonBar(parent);
		// Index 0 maps to the OK button and any other index to Cancel.
		AccessibilityUtil.addDialogButtonNames(i -> getButton((Integer) i == 0 ? IDialogConstants.OK_ID : IDialogConstants.CANCEL_ID));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == PREVIEW_ID) {
			// Returning early keeps the dialog open after a preview.
			onPreview.accept(context);
			return;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		// The message comes from result's current selections before result is handed to the owner.
		result.setPromptMessage(result.buildPromptMessage());
		owner.promptData = result;
		// Kept by connection, so a later scan of the same collection keeps these choices.
		result.getSourceInfos().forEach(info -> owner.promptDataByKey.put(info.getConnection(), info));
		// Listeners are notified only after promptData and promptDataByKey hold the new data.
		owner.notifyStateChanged();
		super.okPressed();
	}
}
