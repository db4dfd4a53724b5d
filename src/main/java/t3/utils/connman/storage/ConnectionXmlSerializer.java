/*
 * Converts connection lists to and from XML through one shared XStream. The root is a map with a
 * VERSION number and a connections list.
 */
package t3.utils.connman.storage;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.connman.ConnectionContext;
import t3.utils.XStreamFactory;

public class ConnectionXmlSerializer {

  /**
   * ConnectionStore migrates the connections of any file below this version.
   */
  static final int CURRENT_VERSION = 16;
  private static final XStream xstream = XStreamFactory.create();

  static {
    ConnectionContext.registerConverters(xstream);
    xstream.allowTypes(new Class[] {com.mongodb.TagSet.class, com.mongodb.Tag.class});
  }

  public ConnectionSnapshot fromXml(String xmlContent) throws IOException {
    final Map data = (Map) xstream.fromXML(xmlContent);
    // A missing or non-integer VERSION reads as 0. Since 0 is below CURRENT_VERSION,
    // ConnectionStore migrates such files.
    final Object versionFromFile = data.getOrDefault("VERSION", 0);

    int connectionFileVersion = 0;
    if (versionFromFile instanceof Integer) {
      connectionFileVersion = (int) versionFromFile;
    }

    return new ConnectionSnapshot(connectionFileVersion,
        (ArrayList) data.get("connections"));
  }

  public void toXml(Collection connectionsToSave, OutputStream outputStream) throws IOException {
    // LinkedHashMap keeps VERSION ahead of connections in the written XML.
    Map items = new LinkedHashMap();
    items.put("VERSION", CURRENT_VERSION);
    items.put("connections", new ArrayList(connectionsToSave));

    // Force encoding to UTF-8
    final OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
    xstream.toXML(items, writer);
  }
}
