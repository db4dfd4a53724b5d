/*
 * Builds a panel of three check boxes for authentication options: using an ID token instead of an
 * access token, treating the target endpoint as trusted, and a restricted-network mode that has a
 * hint beside it. Each box gets its own selection listener, which is handed this panel. Each box
 * has a matching boolean field, and the getters read those fields rather than the buttons. The
 * setters change both the button and its field together, but only while the button is not
 * disposed.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.AppInfo;
import t3.utils.gui.LayoutUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.PaintUtil;

public class AuthOptionsPanel {
    private final Composite panel;
    /**
     * Package-private, so other classes in this package can reach the buttons directly.
     */
    final Button idTokenButton;
    final Button trustedButton;
    final Button restrictedButton;
    /**
     * Each flag is written by its setter; nothing in the constructor sets it, so it starts false.
     */
    boolean idTokenSelected;
    boolean trustedSelected;
    boolean restrictedSelected;

    public AuthOptionsPanel(Composite parent) {

        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).spacing(5, 5).create());


        Composite c = new Composite(panel, SWT.NONE);
        c.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 0, 0, 0).create());


        idTokenButton = new Button(c, SWT.CHECK);
        idTokenButton.setText("Use ID token instead of Access token");
        idTokenButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        idTokenButton.addSelectionListener(new IdTokenSelectionListener(this));

        trustedButton = new Button(c, SWT.CHECK);
        trustedButton.setText("Consider target endpoint trusted");
        trustedButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        trustedButton.addSelectionListener(new TrustedSelectionListener(this));



        // The restricted option sits in its own two-column row so the hint from PaintUtil.addHint
        // is attached to that row and not to the whole option list.
        Composite restrictedRow = new Composite(c, SWT.NONE);
        restrictedRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(4, 1).create());
        restrictedRow.setLayout(LayoutUtils.gridLayout(2));

        restrictedButton = new Button(restrictedRow, SWT.CHECK);
        restrictedButton.setText("Restricted-network environment");
        restrictedButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        restrictedButton.addSelectionListener(new RestrictedSelectionListener(this));


        PaintUtil.addHint(restrictedRow, String.format("Disables use of public domain of %s for the authentication confirmation page, displaying it locally at localhost.", AppInfo.getProductName()));
    }


    public Composite getPanel() {
        return panel;
    }

    public boolean isIdTokenSelected() {
        return idTokenSelected;
    }

    public boolean isTrustedSelected() {
        return trustedSelected;
    }

    public boolean isRestrictedSelected() {
        return restrictedSelected;
    }

    public void setTrustedSelected(final boolean selected) {
        // On a disposed button, neither the widget nor the flag changes, so the getter keeps
        // returning the earlier value.
        if (!PaintUtil.isDisposed(trustedButton)) {
            trustedButton.setSelection(selected);
            trustedSelected = selected;
        }
    }

    public void setIdTokenSelected(final boolean selected) {
        if (!PaintUtil.isDisposed(idTokenButton)) {
            idTokenButton.setSelection(selected);
            idTokenSelected = selected;
        }
    }

    public void setRestrictedSelected(final boolean selected) {
        if (!PaintUtil.isDisposed(restrictedButton)) {
            restrictedButton.setSelection(selected);
            restrictedSelected = selected;
        }
    }
}
