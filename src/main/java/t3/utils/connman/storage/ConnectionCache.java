package t3.utils.connman.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Key and value maps per id for one DAO, starting empty.
 */
class ConnectionCache {

  final Map keysById;
  final Map valuesById;
  final ConnectionInfosDao dao;

  ConnectionCache(ConnectionInfosDao dao) {
    this.dao = dao;
    this.keysById = new HashMap();
    this.valuesById = new HashMap();
  }
}
