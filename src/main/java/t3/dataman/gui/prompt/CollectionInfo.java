/*
 * Pairs a collection's location with the fields found in it, each carrying a selection flag, and
 * renders only the selected fields as prompt text. deepCopy gives fresh FieldInfo objects whose
 * flags can change independently. toMap and fromMap round-trip through one flat map.
 */
package t3.dataman.gui.prompt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Record to keep information about a collection.
 * equals() compares the whole connection; hashCode() uses connectionId, database and collection only.
 */
public class CollectionInfo {
    private final DbConnection connection;
    private final List<FieldInfo> fieldInfos;

    public CollectionInfo(DbConnection connection, List<FieldInfo> fieldInfos) {
        this.connection = connection;
        this.fieldInfos = fieldInfos;
    }

    public DbConnection getConnection() {
        return connection;
    }

    public List<FieldInfo> getFieldInfos() {
        return fieldInfos;
    }

    public List<String> getFieldNames() {
        return fieldInfos.stream().map(FieldInfo::getFieldName).toList();
    }

    /**
     * Passing true returns the names of selected fields and false the unselected ones, both in
     * list order.
     */
    public List<String> getFieldNamesWithSelection(boolean includeSelected) {
        return fieldInfos.stream()
                .filter(fieldInfo -> includeSelected == fieldInfo.isSelected())
                .map(FieldInfo::getFieldName)
                .toList();
    }

    @Override
    public String toString() {
        // For collection "orders" with selected id(String) and total(Double), this gives two
        // newlines, "Collection name: 'orders'", a newline, then "Fields:
        // id(String),total(Double)". Unselected fields are left out.
        return
                "\n\nCollection name: '" + connection.getCollection() + "'" +
                "\nFields: " + fieldInfos.stream().filter(FieldInfo::isSelected).map(FieldInfo::toString).collect(Collectors.joining(",")) ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionInfo other = (CollectionInfo) o;
        if (null == other.getConnection()) return false;

        return connection.equals(other.getConnection());
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection.getConnectionId(),connection.getDatabase(),connection.getCollection());
    }

    public CollectionInfo deepCopy() {
        List<FieldInfo> fieldsCopy = new ArrayList<>();
        for(FieldInfo fieldInfo : fieldInfos) {
            fieldsCopy.add(fieldInfo.deepCopy());
        }
        // Only the field list is copied. The DbConnection reference is shared, and its fields are
        // final.
        return new CollectionInfo(this.connection,fieldsCopy);
    }

    public Map toMap() {
        // "fieldInfos" is added to the map the connection built, so it sits beside the
        // connectionId, server, database and collection keys.
        Map map = connection.toMap();
        map.put("fieldInfos",fieldInfos.stream().map(FieldInfo::toMap).collect(Collectors.toList()));

        return map;
    }

    public static CollectionInfo fromMap(Map map) {
        // A map without fieldInfos yields null. FieldInfo.fromMap may also put null entries into
        // the list when a field map lacks its name or type.
        if (null == map || !map.containsKey("fieldInfos")) {
            return null;
        }

        DbConnection connection = DbConnection.fromMap(map);

        List<Map> fieldInfosList = (List<Map>)map.get("fieldInfos");
        List<FieldInfo> fieldInfos = fieldInfosList.stream().map(FieldInfo::fromMap).toList();

        return new CollectionInfo(connection,fieldInfos);
    }
}
