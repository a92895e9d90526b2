/*
 * Holds three optional import counters (total, failed, skip). toMap writes only the ones that are
 * set, and fromMap reads an absent key back as null, so unset counters stay unset across a map
 * round trip.
 */
package app.settings;

import app.filter.FilterConfigItem;

import java.util.HashMap;
import java.util.Map;

public class ImportResult implements FilterConfigItem {

    private Integer total;
    private Integer failed;
    private Integer skip;

    public ImportResult() {
        total = null;
        failed = null;
        skip = null;
    }

    @Override
    public void fromMap(Map map) {
        // A present value must be an Integer or the cast throws. A present key with a null value
        // also gives null.
        total = map.containsKey("total") ? (Integer) map.get("total") : null;
        failed = map.containsKey("failed") ? (Integer) map.get("failed") : null;
        skip = map.containsKey("skip") ? (Integer) map.get("skip") : null;
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        if (total != null) {
            map.put("total", total);
        }
        if (failed != null) {
            map.put("failed", failed);
        }
        if (skip != null) {
            map.put("skip", skip);
        }
        return map;
    }

    public void setFailed(Integer failed) {
        this.failed = failed;
    }

    public void setSkip(Integer skip) {
        this.skip = skip;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
