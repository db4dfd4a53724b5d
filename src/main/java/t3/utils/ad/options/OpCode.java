/*
 * Lists profiler operation filters, each carrying the lowercase string used to display it and
 * parse it back.
 */
package t3.utils.ad.options;

/**
 * Possible operations for profilers
 */
public enum OpCode {
    OP_NONE("none"),
    OP_UPDATE("update"),
    OP_INSERT("insert"),
    OP_QUERY("query"),
    OP_GETMORE("getmore"),
    OP_REMOVE("remove"),
    OP_KILLCURSORS("killcursors"),
    OP_SLOW("slow"),
    OP_ALL("all");

    /**
     * This field is separate from Enum.name(). OP_GETMORE.name() is "OP_GETMORE", while
     * OP_GETMORE.name is "getmore".
     */
    public final String name;

    OpCode(String s) {
        this.name = s;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matches each name field exactly and case-sensitively. "getmore" gives OP_GETMORE, but
     * "GetMore", unknown strings and null all give null.
     */
    public static OpCode fromString(String opName) {
        if (opName == null) {
            return null;
        }

        for (OpCode code : OpCode.values()) {
            if (opName.compareTo(code.name) == 0) {
                return code;
            }
        }

        return null;
    }

}
