package t3.model;

/** Something that can make a copy of itself. */
public interface Copyable {
  /**
   * Returns a new object. SqlConnectionData's copy also gets a fresh id.
   */
  Copyable copy();
}
