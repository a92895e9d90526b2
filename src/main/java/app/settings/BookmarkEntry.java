/*
 * Holds one bookmark as a FilterConfigItem. fromMap reads title, URL, folder, created and date
 * times and a visit count from a map, and toMap writes them back. Absent keys become null fields,
 * and toMap leaves out null dates and visits, so such a bookmark maps back to a map without those
 * keys.
 */
package app.settings;

import app.filter.FilterConfigItem;
import app.util.FilterUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BookmarkEntry implements FilterConfigItem {

    private String title;
    private String url;
    private Date created;
    private Date date;
    private Integer visits;
    private String folder;

    @Override
    public void fromMap(Map map) {
        title = FilterUtils.getString(map, "title", null);
        url = FilterUtils.getString(map, "url", null);
        // A present value must already be a Date (or an Integer for visits), or the cast throws
        // ClassCastException. A key present with a null value yields null.
        created = map.containsKey("created") ? (Date) map.get("created") : null;
        date = map.containsKey("date") ? (Date) map.get("date") : null;
        visits = map.containsKey("visits") ? (Integer) map.get("visits") : null;
        folder = FilterUtils.getString(map, "folder", null);
    }

    @Override
    public Map toMap() {
        final HashMap map = new HashMap<>();
        FilterUtils.putSanitized(map, "title", title);
        FilterUtils.putSanitized(map, "url", url);
        if (created != null) {
            map.put("created", created);
        }
        if (date != null) {
            map.put("date", date);
        }
        if (visits != null) {
            map.put("visits", visits);
        }
        FilterUtils.putSanitized(map, "folder", folder);
        return map;
    }

    public Date getCreated() {
        return created;
    }

    public Date getDate() {
        return date;
    }

    public String getFolder() {
        return folder;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Integer getVisits() {
        return visits;
    }

}
