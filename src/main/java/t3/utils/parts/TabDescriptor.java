package t3.utils.parts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes a kind of tab: its type key, its priority, and the pane it creates. A descriptor is
 * created empty or restored from the values saved for it.
 */
public abstract class TabDescriptor {
  /** The saved values this descriptor was restored from; empty for a new one. */
  protected final Map<String, Object> json;

  protected TabDescriptor(Map<String, Object> json) {
    // Copied in insertion order, so later changes to the caller's map do not reach the descriptor.
    // A null map throws.
    this.json = new LinkedHashMap<>(json);
  }

  protected TabDescriptor() {
    this.json = new LinkedHashMap<>();
  }

  public abstract int getPriority();

  public abstract String getType();

  public abstract TabPane createPane(TabHost host);
}
