/*
 * XStream converter for ConnectionContext: the constructor collects the persistent instance fields
 * of the class and its superclasses once, marshal writes each non-null one as a child element
 * named after the field, and unmarshal fills a new ConnectionContext from the elements it
 * recognizes. Fields missing from the input keep whatever the no-argument constructor set.
 */
package app.utils.connman;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a connection field by field (lists as plain lists) and reads it back into a new
 * connection, so settings a file does not hold keep the defaults a new connection has.
 */
public class ConnectionContextConverter implements Converter {

    /**
     * Insertion order makes the written element order stable: the class's own fields first, then
     * each superclass's in turn.
     */
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public ConnectionContextConverter() {
        // Walks from ConnectionContext up to Object so inherited fields are written and read as
        // well.
        for (Class<?> c = ConnectionContext.class; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static, transient and compiler-generated fields are not persisted, so transient
                // values restart from their defaults after loading.
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    // putIfAbsent keeps the subclass field when a superclass declares one with the
                    // same name, so a shadowed superclass field is neither written nor read.
                    fields.putIfAbsent(f.getName(), f);
                }
            }
        }
    }

    @Override
    public boolean canConvert(Class type) {
        return ConnectionContext.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Field f : fields.values()) {
            Object value = get(f, source);
            // A null field writes no element; on reading, its absence leaves the new object's
            // default, which may be non-null.
            if (value == null) {
                continue;
            }
            writer.startNode(f.getName());
            // A List value is copied into a plain ArrayList so the output describes a standard
            // list rather than the field's own list class.
            context.convertAnother(value instanceof List ? new ArrayList<>((List<?>) value) : value);
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Starting from a new object is what gives absent elements their defaults.
        ConnectionContext cc = new ConnectionContext();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            Field f = fields.get(reader.getNodeName());
            // elements of other versions are skipped
            if (f != null) {
                // A field declared as List is read as ArrayList, matching what marshal wrote;
                // other fields use their declared type.
                Class<?> type = List.class.equals(f.getType()) ? ArrayList.class : f.getType();
                try {
                    f.set(cc, context.convertAnother(cc, type));
                } catch (IllegalAccessException e) {
                    throw new ConversionException("Cannot set " + f.getName(), e);
                }
            }
            // moveUp runs for skipped elements too, keeping the reader on the next sibling.
            reader.moveUp();
        }
        return cc;
    }

    private static Object get(Field f, Object source) {
        try {
            return f.get(source);
        } catch (IllegalAccessException e) {
            // Reflective access failures surface as XStream's ConversionException, naming the
            // field.
            throw new ConversionException("Cannot read " + f.getName(), e);
        }
    }
}
