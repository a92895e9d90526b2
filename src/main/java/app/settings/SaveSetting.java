/*
 * Holds two flags, "save_setting" and "cannot_save_setting", that are stored as marker keys. A
 * flag is true exactly when its key is in the map. The fields are protected, so subclasses can
 * reach them directly.
 */
package app.settings;

import app.filter.FilterConfigItem;
import app.util.FilterUtils;

import java.util.HashMap;
import java.util.Map;

public class SaveSetting implements FilterConfigItem {

    protected boolean saveSetting;
    protected boolean cannotSaveSetting;

    public SaveSetting() {
        saveSetting = false;
        cannotSaveSetting = false;
    }

    @Override
    public void fromMap(Map map) {
        // Only key presence is checked, so the value stored under the key doesn't matter, and a
        // map with neither key clears both flags.
        saveSetting = map.containsKey("save_setting");
        cannotSaveSetting = map.containsKey("cannot_save_setting");
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        FilterUtils.putEmptyMapIf(map, "save_setting", saveSetting);
        FilterUtils.putEmptyMapIf(map, "cannot_save_setting", cannotSaveSetting);
        return map;
    }

    public void setCannotSaveSetting(boolean cannotSaveSetting) {
        this.cannotSaveSetting = cannotSaveSetting;
    }

    public void setSaveSetting(boolean saveSetting) {
        this.saveSetting = saveSetting;
    }
}
