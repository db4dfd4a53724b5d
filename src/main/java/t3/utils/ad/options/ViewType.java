/*
 * Converts the document view modes to and from lowercase snake_case property strings, falling back
 * to TREE_VIEW.
 */
package t3.utils.ad.options;

public enum ViewType {
    TREE_VIEW,
    TABLE_VIEW,
    JSON_VIEW;

    public String toPropertiesString() {
        switch (this) {
            case TREE_VIEW: return "tree_view";
            case TABLE_VIEW: return "table_view";
            case JSON_VIEW: return "json_view";
            default: return "tree_view";
        }
    }

    /**
     * Unknown strings give TREE_VIEW, and fromPropertiesString(x.toPropertiesString()) returns x.
     * A null argument throws NullPointerException from the String switch.
     */
    public static ViewType fromPropertiesString(String s) {
        switch (s) {
            case "tree_view": return TREE_VIEW;
            case "table_view": return TABLE_VIEW;
            case "json_view": return JSON_VIEW;
            default: return TREE_VIEW;
        }
    }
}
