/*
 * Builds the credential rows of a SCRAM connection as one three-column SWT grid: user name,
 * password with a Show check box, and authentication database. Callers place the composite from
 * getPanel, then copy values in and out through the getters and setters. The setters turn null
 * into an empty field. The Show box swaps the password field between the two echo characters given
 * to the constructor.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * User name, password and authentication database of the SCRAM modes; the password can be shown
 * in plain text unless the installation forbids it.
 */
class ShaCredentialsPanel {

    private final Composite panel;
    private final Text userNameField;
    private final Text passwordField;
    private final Text userDbField;

    /**
     * plainChar is the echo character used while Show is ticked, and echoChar the one used
     * otherwise; revealDisabled greys out Show so the masked echo stays in place.
     */
    ShaCredentialsPanel(Composite parent, char plainChar, char echoChar, boolean revealDisabled) {
        panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(3, false));

        new Label(panel, SWT.NONE).setText("User name:");
        userNameField = new Text(panel, SWT.BORDER);
        // Spans two columns, so the field fills the row that the password row splits between its
        // field and the Show box.
        userNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(panel, SWT.NONE).setText("Password:");
        passwordField = new Text(panel, SWT.BORDER);
        passwordField.setEchoChar(echoChar);
        // Takes only the middle column so the Show check box lands in the third.
        passwordField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button reveal = new Button(panel, SWT.CHECK);
        reveal.setText("Show");
        // A disabled box cannot be ticked, so the listener below never switches the field to
        // plainChar.
        reveal.setEnabled(!revealDisabled);
        // The echo character is chosen from the box's state each time it changes, so toggling
        // twice puts echoChar back.
        reveal.addListener(SWT.Selection, e -> passwordField.setEchoChar(reveal.getSelection() ? plainChar : echoChar));

        new Label(panel, SWT.NONE).setText("Authentication DB:");
        userDbField = new Text(panel, SWT.BORDER);
        userDbField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // The field starts out filled in; setUserDb replaces it, and passing null leaves it empty
        // rather than restoring this default.
        userDbField.setText("admin");
    }

    Composite getPanel() {
        return panel;
    }

    String getUsername() {
        return userNameField.getText();
    }

    void setUsername(String username) {
        userNameField.setText(username == null ? "" : username);
    }

    char[] getPassword() {
        // Gives the password as characters taken straight from the field, without making a String
        // out of them.
        return passwordField.getTextChars();
    }

    void setPassword(char[] password) {
        // A null password becomes an empty array, which empties the field.
        passwordField.setTextChars(password == null ? new char[0] : password);
    }

    String getUserDb() {
        return userDbField.getText();
    }

    void setUserDb(String userDb) {
        userDbField.setText(userDb == null ? "" : userDb);
    }
}
