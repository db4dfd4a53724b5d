package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/** Lets only digits be typed or pasted into a text field; deletions pass. */
public class DigitsOnlyVerifyListener implements VerifyListener {

  @Override
  public void verifyText(VerifyEvent event) {
    // A deletion has empty text and passes; Character.isDigit also accepts non-ASCII digits.
    event.doit = event.text.chars().allMatch(Character::isDigit);
  }
}
