package t3.utils.connman.storage;

import com.google.common.collect.ForwardingMap;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.ListOrderedMap;

import app.utils.connman.ConnectionInfo2;

/**
 * An ordered Map of {@link ConnectionInfo2} objects.<br/>
 * Key is the connections {@link ConnectionInfo2#getUuid()}.<br/>
 * Values are the {@link ConnectionInfo2} connection information.<br/>
 */
@Deprecated
public class ConnectionMap extends ForwardingMap<UUID, ConnectionInfo2> {

  private final ListOrderedMap orderedMap = new ListOrderedMap();

  final ConnectionStore owner;

  public ConnectionMap(ConnectionStore owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected Map delegate() {
    return orderedMap;
  }

  /**
   * Indexes outside the range are clamped, e.g. -2 inserts at the front and size+5 appends.
   */
  public void putAt(int insertAt, UUID key, ConnectionInfo2 value) {
    if (insertAt < 0) {
      insertAt = 0;
    } else if (insertAt > orderedMap.size()) {
      insertAt = orderedMap.size();
    }
    orderedMap.put(insertAt, key, value);
  }

  public int indexOfId(UUID id) {
    return orderedMap.indexOf(id);
  }
}
