/*
 * Contract for config objects that fill their fields from a map and serialize them back into a new
 * map.
 */
package app.filter;

import java.util.Map;

public interface FilterConfigItem {
    void fromMap(Map map);

    Map toMap();
}
