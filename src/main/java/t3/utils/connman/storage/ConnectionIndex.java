package t3.utils.connman.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * What to do to each SQL connection's stored entries, keyed by SQL connection: the new folders
 * to persist, the entries to delete and the entries to replace; all start empty.
 */
class ConnectionIndex {

  final Map toDelete;
  final Map toReplace;
  final Map newFolders;
  final ConnectionInfosDao dao;

  ConnectionIndex(ConnectionInfosDao dao) {
    this.dao = dao;
    this.toDelete = new HashMap();
    this.toReplace = new HashMap();
    this.newFolders = new HashMap();
  }
}
