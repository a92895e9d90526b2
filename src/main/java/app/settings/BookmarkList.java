/*
 * Wraps a list of BookmarkEntry items under the "bookmarks" key, loading it with
 * FilterUtils.loadList and writing it back with FilterUtils.putList.
 */
package app.settings;

import app.filter.FilterConfigItem;
import app.util.FilterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkList implements FilterConfigItem {

    private List bookmarks = new ArrayList<BookmarkEntry>();

    public BookmarkList() {
    }

    public BookmarkList(Map map) {
        fromMap(map);
    }

    @Override
    public void fromMap(Map map) {
        // The list from loadList replaces the field outright, so a map without "bookmarks" yields
        // whatever loadList returns for its null default.
        bookmarks = FilterUtils.loadList(map, "bookmarks", null, BookmarkEntry.class);
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        FilterUtils.putList(map, "bookmarks", bookmarks);
        return map;
    }

    public List getBookmarks() {
        return bookmarks;
    }
}
