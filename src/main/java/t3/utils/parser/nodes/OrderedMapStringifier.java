package t3.utils.parser.nodes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A LinkedHashMap whose string form lists the entries in the order they were put into the map.
 */
public class OrderedMapStringifier extends LinkedHashMap {
 
	/**
	 * Each constructor only passes its arguments to LinkedHashMap, so insertion order, which
	 * toString depends on, is kept.
	 */
	public OrderedMapStringifier(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public OrderedMapStringifier(int initialCapacity) {
		super(initialCapacity);
	}

	public OrderedMapStringifier() {
		super();
	}

	public OrderedMapStringifier(Map m) {
		super(m);
	}

	@Override
	public String toString() {
		// set after the first entry so every later entry is preceded by a separator
		AtomicBoolean afterFirst =new AtomicBoolean(false);
		// An empty map prints as "{  }" with two spaces, because both braces carry their own
		// padding.
		StringBuilder sb =new StringBuilder("{ ");
		forEach((key,value) -> {
			if (afterFirst.getAndSet(true)) {
				sb.append(", ");
			}
			// Keys and values are printed with their own toString; for example {a=1, b=2} becomes
			// "{ a: 1, b: 2 }".
			sb.append(key).append(": ").append(value);
		});
		sb.append(" }");
		return sb.toString();
	}
}
