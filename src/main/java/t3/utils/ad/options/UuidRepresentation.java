/*
 * Names the binary UUID encodings and renders each one three ways: a long descriptive label from
 * toString, a short display label and a short type tag. Every constant has a case in all three
 * switches.
 */
package t3.utils.ad.options;

import org.pmw.tinylog.Logger;

public enum UuidRepresentation {
    CSUUID,
    JUUID,
    PYUUID,
    RAW;

    @Override
    public String toString() {
        switch (this) {
            case CSUUID:
                return "Legacy .NET/C# Encoding";
            case JUUID:
                return "Legacy Java Encoding";
            case PYUUID:
                return "Legacy Python Encoding";
            case RAW:
                return "No Encoding / Raw Data";
            // This branch runs only for a constant added without a case; it logs a warning and
            // returns an empty label.
            default:
                Logger.warn(
                        "Reached unexpected code path. toString not defined for {0}", this);
                return "";
        }
    }

    public String toShortString() {
        switch (this) {
            case CSUUID:
                return ".NET UUID";
            case JUUID:
                return "Java UUID";
            case PYUUID:
                return "Python UUID";
            // RAW gives the same "LUUID" text as the default branch in both short forms, so an
            // unhandled constant would display just like RAW.
            case RAW:
                return "LUUID";
            default:
                Logger.warn(
                        "Reached unexpected code path. toString not defined for {0}", this);
                return "LUUID";
        }
    }

    /**
     * Unlike toShortString, the three legacy encodings return their constant names here, so JUUID
     * gives "JUUID" rather than "Java UUID".
     */
    public String toShortTypeString() {
        switch (this) {
            case CSUUID:
                return "CSUUID";
            case JUUID:
                return "JUUID";
            case PYUUID:
                return "PYUUID";
            case RAW:
                return "LUUID";
            default:
                Logger.warn(
                        "Reached unexpected code path. toString not defined for {0}", this);
                return "LUUID";
        }
    }
}
