package t3.utils.widgets;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

public class FunctionNameValidator implements IInputValidator {

  /**
   * The first character must be an ASCII letter or underscore, then letters, digits or
   * underscores; "1abc" and "a-b" fail.
   */
  static Pattern pattern = Pattern.compile("^[_a-zA-Z][_a-zA-Z0-9]*$");

  /** Validates the input string.
   * <p>
   * Returns an error message, or <code>null</code> if the input is valid.
   * </p>
   *
   * @param newText the input string
   * @return an error message or <code>null</code> if input is valid */
  @Override
  public String isValid(String newText) {
    if (newText.isEmpty()) return "Function name cannot be empty...";
    return pattern.matcher(newText).matches() ? null
      : "The function name \"" + newText + "\" is invalid...";
  }
}
