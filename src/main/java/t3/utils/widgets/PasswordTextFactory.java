package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import t3.utils.Platform;

/** Creates a text field that hides its input with a platform-specific echo character. **/
class PasswordTextFactory extends ToolBarFactory {

  /**
   * Mac and Windows echo a round bullet and other platforms an asterisk; 0x25CF fits in a char, so
   * the cast keeps it.
   */
  public Text createPasswordText(Composite parent) {
    int echoChar;
    if (Platform.isMac() || Platform.isWindows()) {
      echoChar = 0x25CF; // round bullet
    } else {
      echoChar = '*';
    }
    Text passwordText = new Text(parent, SWT.BORDER);
    passwordText.setEchoChar((char) echoChar);
    return passwordText;
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createPasswordText(parent);
  }
}
