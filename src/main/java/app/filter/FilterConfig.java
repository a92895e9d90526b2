/*
 * Top-level filter configuration built from a map. Each of its three sections (white list, black
 * list and AlsiConfig) is loaded with FilterUtils.loadObject and written back with putObject. A
 * section whose key is absent stays null, and isEmpty and hasNoWhiteOrBlackList test exactly these
 * nulls.
 */
package app.filter;

import app.util.FilterUtils;

import java.util.Map;
import java.util.TreeMap;

public class FilterConfig implements FilterConfigItem {

    private WhiteList whiteList;
    private BlackList blackList;
    private AlsiConfig alsiCategoryFilter;

    /**
     * Delegates to fromMap, so a null map yields an object with every section null.
     */
    public FilterConfig(Map map) {
        this.fromMap(map);
    }

    @Override
    public void fromMap(Map map) {
        if(map != null) {
            this.whiteList = (WhiteList) FilterUtils.loadObject(map, "white_list", null, WhiteList.class);
            this.blackList = (BlackList) FilterUtils.loadObject(map, "black_list", null, BlackList.class);
            this.alsiCategoryFilter = (AlsiConfig) FilterUtils.loadObject(map, "alsi_category_filter", null, AlsiConfig.class);
        }

    }

    @Override
    public Map toMap() {
        // TreeMap keeps keys sorted, so output order is alphabetical; putObject skips null
        // sections.
        TreeMap map = new TreeMap();
        FilterUtils.putObject(map, "white_list", this.whiteList);
        FilterUtils.putObject(map, "black_list", this.blackList);
        FilterUtils.putObject(map, "alsi_category_filter", this.alsiCategoryFilter);
        return map;
    }

    public AlsiConfig getAlsiCategoryFilter() {
        return alsiCategoryFilter;
    }

    public BlackList getBlackList() {
        return blackList;
    }

    public WhiteList getWhiteList() {
        return whiteList;
    }

    public boolean isEmpty() {
        return this.whiteList == null && this.blackList == null && this.alsiCategoryFilter == null;
    }

    /**
     * Unlike isEmpty, this ignores the AlsiConfig section, so it is true when only that section is
     * set.
     */
    public boolean hasNoWhiteOrBlackList() {
        return this.whiteList == null && this.blackList == null;
    }
}
