package t3.utils.widgets;

/** A text whose whole content or a range of it can be copied. */
public interface CopyableText {
  String getText();

  /**
   * start and end are offsets into the text that getText() returns.
   */
  String getText(int start, int end);
}
