package t3.utils.widgets;

public enum ToggleMode {
  Gmail,
  Cycle,
  ;

  /**
   * Gmail goes from FALSE to TRUE and from anything else to FALSE. Cycle goes FALSE, MIDDLE, TRUE,
   * then back to FALSE.
   */
  t3.utils.TriState next(t3.utils.TriState x) {
    if (this == Gmail) return x == t3.utils.TriState.FALSE ? t3.utils.TriState.TRUE
      : x == t3.utils.TriState.MIDDLE ? t3.utils.TriState.FALSE : t3.utils.TriState.FALSE;
    else if (this == Cycle) return x == t3.utils.TriState.FALSE ? t3.utils.TriState.MIDDLE
      : x == t3.utils.TriState.MIDDLE ? t3.utils.TriState.TRUE : t3.utils.TriState.FALSE;
    else return t3.utils.TriState.FALSE;
  }
}
