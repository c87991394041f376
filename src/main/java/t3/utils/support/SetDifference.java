/*
 * Keeps set elements absent from the map's keys: {a,b,c} with keys {b} gives {a,c}.
 */
package t3.utils.support;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class SetDifference {

  public static Set excludeKeys(Set set, Map map) {
    return Sets.difference(set, Sets.intersection(set, map.keySet()));
  }
}
