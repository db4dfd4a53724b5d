/*
 * LinkedHashMap that keeps insertion order and adds only a custom toString.
 */
package t3.utils.grammar.nodes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderedStringMap extends LinkedHashMap {
  public OrderedStringMap(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor);
  }

  public OrderedStringMap(int initialCapacity) {
    super(initialCapacity);
  }

  public OrderedStringMap() {
  }

  public OrderedStringMap(Map m) {
    super(m);
  }

  // Formats the entries in insertion order as "{ key: value, key: value }".
  @Override
  public String toString() {
    // The lambda cannot reassign a local variable, so a mutable AtomicBoolean records whether a
    // separator is needed.
    AtomicBoolean afterFirst = new AtomicBoolean(false);
    StringBuilder string = new StringBuilder("{ ");

    this.forEach((k, v) -> {
      // getAndSet returns the old value, so the first entry gets no comma: entries a=1 and b=2
      // give "{ a: 1, b: 2 }".
      if (afterFirst.getAndSet(true)) {
        string.append(", ");
      }

      string.append(k);
      string.append(": ");
      string.append(v);
    });

    // An empty map yields "{  }", with two spaces.
    string.append(" }");
    return string.toString();
  }
}
