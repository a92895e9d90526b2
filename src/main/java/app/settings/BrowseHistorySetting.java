/*
 * Pairs an optional BrowseSetting under "browse" with a "wipe_history" flag, read from a map and
 * written back as a FilterConfigItem.
 */
package app.settings;

import app.filter.FilterConfigItem;
import app.util.FilterUtils;

import java.util.HashMap;
import java.util.Map;

public class BrowseHistorySetting implements FilterConfigItem {

    private BrowseSetting browse;
    private boolean wipeHistory;

    public BrowseHistorySetting() {
        browse = null;
        wipeHistory = false;
    }

    @Override
    public void fromMap(Map map) {
        browse = (BrowseSetting)FilterUtils.loadObject(map, "browse", null, BrowseSetting.class);
        // The flag is true whenever the key exists, whatever value it holds. An absent key clears
        // it.
        wipeHistory = map.containsKey("wipe_history");
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        FilterUtils.putObject(map, "browse", browse);
        FilterUtils.putEmptyMapIf(map, "wipe_history", wipeHistory);
        return map;
    }

    public void setBrowse(BrowseSetting browse) {
        this.browse = browse;
    }
}
