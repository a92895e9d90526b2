/*
 * Wraps the "prohibited_patterns" list of UrlPrefixRule entries and converts it between a map and
 * a list of rule objects.
 */
package app.filter;

import app.util.FilterUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BlackList implements FilterConfigItem {

    private List prohibitedPatterns;

    @Override
    public void fromMap(Map map) {
        if(map != null) {
            // Null when the key is missing or gives no rules, so callers must handle a null list.
            this.prohibitedPatterns = FilterUtils.loadList(map, "prohibited_patterns", null, UrlPrefixRule.class);
        }

    }

    @Override
    public Map toMap() {
        TreeMap map = new TreeMap();
        // putList writes nothing for a null list, so the key is then absent from the output map.
        FilterUtils.putList(map, "prohibited_patterns", this.prohibitedPatterns);
        return map;
    }

    public List getProhibitedPatterns() {
        return prohibitedPatterns;
    }
}
