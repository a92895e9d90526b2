/*
 * One URL prefix rule, the element type of both the permitted and the prohibited pattern lists.
 */
package app.filter;

import app.util.FilterUtils;

import java.util.Map;
import java.util.TreeMap;

public class UrlPrefixRule implements FilterConfigItem {

    private String urlPrefix;

    @Override
    public void fromMap(Map map) {
        // getString returns null when "url_prefix" is missing, so the prefix can be null.
        this.urlPrefix = FilterUtils.getString(map, "url_prefix", null);
    }

    @Override
    public Map toMap() {
        TreeMap map = new TreeMap();
        // On output, surrogate characters become '?', and a null prefix leaves the key out
        // entirely.
        FilterUtils.putSanitized(map, "url_prefix", this.urlPrefix);
        return map;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

}
