/*
 * Defines two ways of moving a TriState to its next value when it is toggled.
 */
package t3.utils.widgets;

public enum ToggleMode {
  Gmail,
  Cycle,
  ;

  /**
   * Gmail sends FALSE to TRUE and both MIDDLE and TRUE to FALSE. Cycle goes FALSE, MIDDLE, TRUE,
   * then back to FALSE. Any other input, null included, yields FALSE.
   */
  t3.utils.TriState next(t3.utils.TriState state) {
    if (this == Gmail) return state == t3.utils.TriState.FALSE ? t3.utils.TriState.TRUE
      : state == t3.utils.TriState.MIDDLE ? t3.utils.TriState.FALSE : t3.utils.TriState.FALSE;
    else if (this == Cycle) return state == t3.utils.TriState.FALSE ? t3.utils.TriState.MIDDLE
      : state == t3.utils.TriState.MIDDLE ? t3.utils.TriState.TRUE : t3.utils.TriState.FALSE;
    else return t3.utils.TriState.FALSE;
  }
}
