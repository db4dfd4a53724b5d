/*
 * XStream converter that writes a LicenseSummary as the map returned by its toMap, using
 * MapConverter's entry format. It reads that same format back into a HashMap, which
 * LicenseSummary.fromMap turns into a summary. canConvert limits the converter to LicenseSummary
 * and its subclasses, which the casts rely on.
 */
package t3.common.license.manager;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;

public class LicenseSummaryMapConverter extends MapConverter
{
    public LicenseSummaryMapConverter(Mapper mapper)
    {
        super(mapper);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        // Delegates to MapConverter with the summary's map instead of the summary object, so the
        // written output has map-entry form.
        super.marshal(((LicenseSummary)source).toMap(), writer, context);
    }

    public LicenseSummary readLicenseSummary(HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        // A raw HashMap is used because populateMap fills an untyped map with whatever entries the
        // reader yields.
        HashMap resultMap = new HashMap();
        populateMap(reader, context, resultMap);
        return LicenseSummary.fromMap(resultMap);
    }

    @Override
    public boolean canConvert(Class type) {
        // isAssignableFrom also accepts subclasses of LicenseSummary, which are likewise written
        // through toMap.
        return LicenseSummary.class.isAssignableFrom(type);
    }

     @Override
    public Object unmarshal(HierarchicalStreamReader reader,
                            UnmarshallingContext context) {
        return readLicenseSummary(reader, context);
    }
}
