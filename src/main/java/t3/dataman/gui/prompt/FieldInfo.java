/*
 * Describes one field by name and type, with a mutable selection flag that starts as true. It
 * renders as name(type), copies together with its flag, and maps to and from the fieldName,
 * fieldType and isSelected keys.
 */
package t3.dataman.gui.prompt;

import java.util.HashMap;
import java.util.Map;

public class FieldInfo {
    private final String fieldName;
    private final String fieldType;
    private boolean isSelected = true; // Selected by default

    public FieldInfo(String fieldName, String fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public String toString() {
        // A field "age" of type "Integer" gives "age(Integer)".
        return fieldName + "(" + fieldType + ")";
    }

    public FieldInfo deepCopy() {
        FieldInfo copy = new FieldInfo(this.fieldName, this.fieldType);
        copy.setSelected(this.isSelected);
        return copy;
    }

    public Map toMap() {
        Map map = new HashMap<>();
        map.put("fieldName", fieldName);
        map.put("fieldType", fieldType);
        map.put("isSelected", isSelected);
        return map;
    }

    public static FieldInfo fromMap(Map map) {
        if (map == null) return null;

        // Validate required fields
        if (!map.containsKey("fieldName") || !map.containsKey("fieldType")) {
            // Only key presence is checked, so a key mapped to null still builds a field with a
            // null name or type.
            return null;
        }

        String fieldName   = (String)map.get("fieldName");
        String fieldType   = (String)map.get("fieldType");

        FieldInfo fieldInfo = new FieldInfo(fieldName,fieldType);
        // isSelected is optional. If it is absent or not a Boolean, such as the string "false",
        // the field stays selected.
        if (map.containsKey("isSelected")) {
            Object sel = map.get("isSelected");
            if (sel instanceof Boolean) {
                fieldInfo.setSelected((Boolean) sel);
            }
        }
        return fieldInfo;
    }
}
