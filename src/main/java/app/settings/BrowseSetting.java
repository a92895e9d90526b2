/*
 * Stores a URL and a total count under "url" and "total_count". toMap always writes the count, and
 * fromMap reads a missing count as 0.
 */
package app.settings;

import app.filter.FilterConfigItem;
import app.util.FilterUtils;

import java.util.HashMap;
import java.util.Map;

public class BrowseSetting implements FilterConfigItem {

    private String url;
    private int totalCount;

    public BrowseSetting() {
        url = null;
        totalCount = 0;
    }

    @Override
    public void fromMap(Map map) {
        // The stored value must be an Integer. Anything else fails the cast, and a null value
        // fails unboxing.
        totalCount = map.containsKey("total_count") ? (int) map.get("total_count") : 0;
        url = FilterUtils.getString(map, "url", null);
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        map.put("total_count", totalCount);
        FilterUtils.putSanitized(map, "url", url);
        return map;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
