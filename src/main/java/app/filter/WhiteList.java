/*
 * Wraps the "permitted_patterns" list of UrlPrefixRule entries and converts it between a map and a
 * list of rule objects.
 */
package app.filter;

import app.util.FilterUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WhiteList implements FilterConfigItem {

    private List permittedPatterns;

    @Override
    public void fromMap(Map map) {
        if(map != null) {
            // Null when the key is missing or gives no rules, so callers must handle a null list.
            this.permittedPatterns = FilterUtils.loadList(map, "permitted_patterns", null, UrlPrefixRule.class);
        }

    }

    @Override
    public Map toMap() {
        TreeMap map = new TreeMap();
        // putList writes nothing for a null list, so the key is then absent from the output map.
        FilterUtils.putList(map, "permitted_patterns", this.permittedPatterns);
        return map;
    }

    public List getPermittedPatterns() {
        return permittedPatterns;
    }
}
