package t3.utils.connman.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups maps keyed by id for one DAO; all start empty.
 */
class ConnectionIndex {

  final Map connectionsById;
  final Map passwordsById;
  final Map folderIds;
  final ConnectionInfosDao dao;

  ConnectionIndex(ConnectionInfosDao dao) {
    this.dao = dao;
    this.connectionsById = new HashMap();
    this.passwordsById = new HashMap();
    this.folderIds = new HashMap();
  }
}
