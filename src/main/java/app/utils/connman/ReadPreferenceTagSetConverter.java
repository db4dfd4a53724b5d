/*
 * An XStream converter that writes a TagSet as one child element per tag and reads the children
 * back into a new TagSet. Each tag's own content is left to whichever converter XStream has for
 * Tag.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * A read preference tag set as its tags, each under the element name the mapper gives tags.
 */
public class ReadPreferenceTagSetConverter implements Converter {

    /**
     * Supplies the element name under which each tag is written.
     */
    private final Mapper mapper;

    public ReadPreferenceTagSetConverter(Mapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public boolean canConvert(Class type) {
        // Matches the TagSet class exactly, not its subclasses.
        return TagSet.class.equals(type);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (Tag tag : (TagSet) source) {
            // The mapper's name for Tag is used, so the element matches any alias set up for Tag
            // and can be read back the same way.
            writer.startNode(mapper.serializedClass(Tag.class));
            // Delegates to the converter registered for Tag, which writes the tag's own attributes
            // inside this element.
            context.convertAnother(tag);
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Tags are read in document order. A set with no children comes back as an empty TagSet.
        List<Tag> tags = new ArrayList<>();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // The type is given explicitly, so each child element is read as a Tag whatever its
            // name.
            tags.add((Tag) context.convertAnother(null, Tag.class));
            reader.moveUp();
        }
        return new TagSet(tags);
    }
}
