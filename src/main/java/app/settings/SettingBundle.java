/*
 * Holds one of two map shapes, chosen by mode when the object is built. The no-arg constructor
 * gives mode 0: a SkipSetting under "apply_setting" and an ImportResult under
 * "cannot_apply_setting". The map constructor gives mode 1: a "wipe_bookmarks" marker and a
 * BookmarkList under "bookmarks_content". The two Object fields hold different types in each mode,
 * and fromMap and toMap switch on mode to read and write the matching keys.
 */
package app.settings;

import app.filter.FilterConfigItem;
import app.util.FilterUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingBundle implements FilterConfigItem {

    private Object applySetting;
    private Object bookmarksContent;
    /**
     * Final, and set only by the constructors: 0 from the no-arg one and 1 from the map one. Mode
     * 1 is handled by the default branches.
     */
    public final int mode;

    public SettingBundle() {
        mode = 0;
        applySetting = null;
        bookmarksContent = null;
    }

    @Override
    public void fromMap(Map map) {
        switch (mode) {
            case 0:
                // In mode 0 both fields are replaced, with no check that the keys exist.
                applySetting = FilterUtils.loadObject(map, "apply_setting", null, SkipSetting.class);
                bookmarksContent = FilterUtils.loadObject(map, "cannot_apply_setting", null, ImportResult.class);
                return;
            default:
                // The marker is read by presence alone and stored as Boolean.TRUE. Without the key
                // the field stays null from the constructor.
                if (map.containsKey("wipe_bookmarks")) {
                    applySetting = Boolean.TRUE;
                }
                bookmarksContent = FilterUtils.loadObject(map, "bookmarks_content", null, BookmarkList.class);
                return;
        }
    }

    @Override
    public Map toMap() {
        switch (mode) {
            case 0: {
                final HashMap map = new HashMap<>();
                FilterUtils.putObject(map, "apply_setting", applySetting);
                FilterUtils.putObject(map, "cannot_apply_setting", bookmarksContent);
                return map;
            }
            default: {
                HashMap map = new HashMap<>();
                if (applySetting != null) {
                    map.put("wipe_bookmarks", Collections.emptyMap());
                }
                FilterUtils.putObject(map, "bookmarks_content", bookmarksContent);
                return map;
            }
        }
    }

    /**
     * Fields are reset before fromMap so that a map without "wipe_bookmarks" leaves applySetting
     * null.
     */
    public SettingBundle(Map map) {
        mode = 1;
        applySetting = null;
        bookmarksContent = null;
        fromMap(map);
    }

    /**
     * The cast holds for mode 1 bundles. In mode 0 this field holds an ImportResult.
     */
    public BookmarkList getBookmarksContent() {
        return (BookmarkList) bookmarksContent;
    }

    public void setApplySetting(SkipSetting applySetting) {
        this.applySetting = applySetting;
    }

    public void setCannotApplySetting(ImportResult importResult) {
        bookmarksContent = importResult;
    }
}
