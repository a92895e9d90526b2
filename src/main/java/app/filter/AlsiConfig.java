/*
 * Holds the AlsiConfig filter section, a timeout flag plus a list of IdConfig categories, and
 * converts it to and from a string-keyed map through the FilterUtils helpers.
 */
package app.filter;

import app.util.FilterUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AlsiConfig implements FilterConfigItem {
    private boolean prohibitAtTimeout;
    private List categories;

    @Override
    public void fromMap(Map map) {
        // A null map leaves both fields untouched, so a new object keeps false and null.
        if(map != null) {
            if (map.containsKey("prohibit_at_timeout")) {
                this.prohibitAtTimeout = ((Boolean) map.get("prohibit_at_timeout")).booleanValue();
            } else {
                // A missing key defaults to true, not to the field's own false default.
                this.prohibitAtTimeout = true;
            }

            // Stays null when the key is absent or yields no entries, because loadList returns
            // null rather than an empty list.
            this.categories = FilterUtils.loadList(map, "alsi_categories", null, IdConfig.class);
        }

    }

    @Override
    public Map toMap() {
        TreeMap map = new TreeMap();
        map.put("prohibit_at_timeout", Boolean.valueOf(this.prohibitAtTimeout));
        FilterUtils.putList(map, "alsi_categories", this.categories);
        return map;
    }

    public List getCategories() {
        return categories;
    }

    public boolean isProhibitAtTimeout() {
        return prohibitAtTimeout;
    }
}
