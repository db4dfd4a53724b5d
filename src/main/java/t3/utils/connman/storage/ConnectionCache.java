package t3.utils.connman.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * The changed entries of each SQL connection's subtree, and its other top-level entries,
 * keyed by SQL connection; both maps start empty.
 */
class ConnectionCache {

  final Map changedBySqlConnection;
  final Map othersBySqlConnection;
  final ConnectionInfosDao dao;

  ConnectionCache(ConnectionInfosDao dao) {
    this.dao = dao;
    this.changedBySqlConnection = new HashMap();
    this.othersBySqlConnection = new HashMap();
  }
}
