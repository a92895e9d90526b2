/*
 * Holds one optional skip count under "skip". It is written only when set and read back as null
 * when the key is absent.
 */
package app.settings;

import app.filter.FilterConfigItem;

import java.util.HashMap;
import java.util.Map;

public class SkipSetting implements FilterConfigItem {

    private Integer skip;

    public SkipSetting() {
        skip = null;
    }

    @Override
    public void fromMap(Map map) {
        // A present value must be an Integer, or the cast throws ClassCastException.
        skip = map.containsKey("skip") ? (Integer) map.get("skip") : null;
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        if (skip != null) {
            map.put("skip", skip);
        }
        return map;
    }

    public void setSkip(Integer skip) {
        this.skip = skip;
    }
}
