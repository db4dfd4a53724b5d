package t3.utils;

/** A three-way state: off, partly on, on. */
public enum TriState {
  FALSE,
  MIDDLE,
  TRUE;

  /** No value (null) is the third state. */
  public static TriState fromBoolean(Boolean value) {
    // Round trip: fromBoolean(s.toBoolean()) == s for every state.
    return value == null ? MIDDLE : value ? TRUE : FALSE;
  }

  /** The third state gives no value (null). */
  public Boolean toBoolean() {
    return this == MIDDLE ? null : this == TRUE;
  }
}
