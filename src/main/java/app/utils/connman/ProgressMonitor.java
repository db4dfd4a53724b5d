package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window over the parent shell that shows a running task, its current step and, once the
 * task can be stopped, a Cancel button. Its methods may be called from any thread.
 */
public class ProgressMonitor implements ProgressReporter {

    private final Shell parent;
    private Shell dialog;
    private Label stepLabel;
    private Button cancelButton;
    private Runnable onCancel;

    public ProgressMonitor(Shell parent) {
        this.parent = parent;
    }

    /** Opens the window with the task's title and the name of what it works on. */
    public void begin(String task, String name) {
        onUi(() -> {
            // PRIMARY_MODAL blocks input to the parent shell while this window is open.
            dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
            dialog.setText(task);
            dialog.setLayout(new GridLayout(1, false));
            new Label(dialog, SWT.NONE).setText(name == null ? task : task + ": " + name);
            stepLabel = new Label(dialog, SWT.NONE);
            stepLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new ProgressBar(dialog, SWT.INDETERMINATE)
                    .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            cancelButton = new Button(dialog, SWT.PUSH);
            cancelButton.setText("Cancel");
            cancelButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
            // Stays disabled until setCancelable gives an action; one set before begin already
            // applies here.
            cancelButton.setEnabled(onCancel != null);
            cancelButton.addListener(SWT.Selection, e -> {
                // Reads the action before done() closes the window, so the window is gone before
                // the task is stopped.
                Runnable cancel = onCancel;
                done();
                if (cancel != null) {
                    cancel.run();
                }
            });
            // The width is fixed at 420 pixels and the height is the contents' preferred height.
            dialog.setSize(420, dialog.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
            dialog.open();
        });
    }

    @Override
    public void report(String message) {
        onUi(() -> {
            // The label may not exist yet, or may already be disposed; such late reports are
            // dropped.
            if (stepLabel != null && !stepLabel.isDisposed()) {
                stepLabel.setText(message);
            }
        });
    }

    /** What Cancel does; the button is enabled once this is set. */
    public void setCancelable(Runnable onCancel) {
        this.onCancel = onCancel;
        onUi(() -> {
            if (cancelButton != null && !cancelButton.isDisposed()) {
                cancelButton.setEnabled(onCancel != null);
            }
        });
    }

    /** Closes the window. */
    public void done() {
        onUi(() -> {
            if (dialog != null && !dialog.isDisposed()) {
                dialog.dispose();
            }
        });
    }

    /**
     * Runs on the display thread: directly when already there, otherwise queued without waiting.
     * Nothing runs once the parent is disposed, and this is checked again when the queued action
     * runs.
     */
    private void onUi(Runnable action) {
        if (parent.isDisposed()) {
            return;
        }
        if (parent.getDisplay().getThread() == Thread.currentThread()) {
            action.run();
        } else {
            parent.getDisplay().asyncExec(() -> {
                if (!parent.isDisposed()) {
                    action.run();
                }
            });
        }
    }
}
