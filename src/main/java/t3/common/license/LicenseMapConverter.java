/*
 * Lets XStream write LicenseData as a map and read it back. Marshal converts the object with toMap
 * and passes the result to the inherited map writer. Unmarshal fills a new HashMap through the
 * inherited populateMap, then rebuilds the object with LicenseData.fromMap.
 */
package t3.common.license;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;

/**
 * Converts {@link LicenseData} to and from its map form.
 */
public class LicenseMapConverter extends MapConverter {
	public LicenseMapConverter (Mapper mapper) {
		super(mapper);
	}

	@Override
	public void marshal (Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(((LicenseData) source).toMap(), writer, context);
	}

	public LicenseData readMap (HierarchicalStreamReader reader, UnmarshallingContext context) {
		HashMap map = new HashMap<>();
		populateMap(reader, context, map);
		return LicenseData.fromMap(map);
	}

	/**
	 * Subclasses of LicenseData also match, so they are written as plain maps and read back by
	 * fromMap.
	 */
	public boolean canConvert (Class type) {
		return LicenseData.class.isAssignableFrom(type);
	}

	public Object unmarshal (HierarchicalStreamReader reader, UnmarshallingContext context) {
		return readMap(reader, context);
	}
}
