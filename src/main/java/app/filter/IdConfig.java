/*
 * Single integer id entry, used as the element type of AlsiConfig's category list.
 */
package app.filter;

import java.util.Map;
import java.util.TreeMap;

public class IdConfig implements FilterConfigItem {

    private int id;

    @Override
    public void fromMap(Map map) {
        // An absent key resets id to 0; a present value must be an Integer, or the cast throws.
        if (map.containsKey("id")) {
            int id = ((Integer) map.get("id")).intValue();
            this.id = id;
        } else {
            this.id = 0;
        }
    }

    @Override
    public Map toMap() {
        TreeMap map = new TreeMap();
        map.put("id", Integer.valueOf(this.id));
        return map;
    }

    public int getId() {
        return id;
    }
}
