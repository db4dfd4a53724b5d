package t3.utils;

import com.thoughtworks.xstream.XStream;

/** XStream instances set up for the program's own XML files. */
public final class XStreamFactory {

    private XStreamFactory() {
    }

    public static XStream create() {
        // A new instance on every call, so toXml and fromXML repeat the setup each time.
        XStream xstream = new XStream();
        configure(xstream);
        return xstream;
    }

    /** Lets the stream read the program's own classes besides the standard types XStream allows. */
    public static void configure(XStream xstream) {
        // "**" also matches subpackages. Instances made elsewhere must call configure to read
        // these classes.
        xstream.allowTypesByWildcard(new String[] {"t3.**", "app.**"});
    }

    public static String toXml(Object object) {
        return create().toXML(object);
    }

    public static Object fromXML(String xml) {
        return create().fromXML(xml);
    }
}
