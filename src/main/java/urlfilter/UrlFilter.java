/*
 * Holds the active URL allow or deny list and answers prefix-match queries against it. loadFilters
 * reads black and white entries from a content provider and keeps only one list, preferring the
 * blacklist. It sorts and prunes that list before publishing it in rules. The list queries read
 * rules, and containsPrefixMatch binary-searches its entries with a shared PrefixComparator. While
 * rules is null, each list query returns false.
 */
package urlfilter;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.browser.store.BwListContract;
import app.links.AppLog;
import app.util.FilterUtils;

public class UrlFilter {

    private static UrlFilter _instance;

    /**
     * Null until a load finishes; each load replaces it with a new list rather than editing the
     * old one.
     */
    private UrlRuleList rules  = null;

    /**
     * A shared, mutable comparator whose target is set for each search, which is why
     * containsPrefixMatch is synchronized.
     */
    private PrefixComparator comparator = new PrefixComparator();

    /**
     * フィルター初期化
     * @param context
     */
    public synchronized void loadFilters(Context context) {
        AppLog appLog = new AppLog("BrowserFilter", "initFilter");
        Cursor cursor = null;
        try{
            UrlRuleList blackListEntry = new UrlRuleList();
            UrlRuleList whiteListEntry = new UrlRuleList();
            blackListEntry.kind = 0;
            whiteListEntry.kind = 1;

            cursor = context.getContentResolver().query(BwListContract.contentUri, null, null, null, null);
            if (cursor == null) {
                // A null cursor leaves the previous rules in effect, and the finally block still
                // logs the elapsed time.
                return;
            }

            int blackColumn   = cursor.getColumnIndex("black");
            int patternColumn = cursor.getColumnIndex("url_pattern");

            for(boolean bNext=cursor.moveToFirst(); bNext; bNext=cursor.moveToNext()) {
                int isBlackList = cursor.getInt(blackColumn);
                String pattern  = cursor.getString(patternColumn);

                ArrayList dst = null;
                // A black value of 1 goes to the blacklist, 0 goes to the whitelist, and any other
                // value is dropped.
                if (isBlackList == 1) {
                    dst = blackListEntry.entries;
                } else if (isBlackList == 0) {
                    dst = whiteListEntry.entries;
                } else {
                    continue;
                }
                dst.add(pattern);
            }

            UrlRuleList resultToUse = new UrlRuleList();

            /*
             * ひとつのリストのみ有効とする。
             * 両方が空の場合は空のリストを利用する。
             *
             * blacklistが空ではない場合は blackliistのみが利用されることとなる
             * whitelistが空以外でかつblacklistが空の場合はwhitelistを利用する。
             */
            if (!blackListEntry.entries.isEmpty()) {
               resultToUse = blackListEntry;

            } else if (!whiteListEntry.entries.isEmpty()) {
                resultToUse = whiteListEntry;

            }

            /*
             * 上記ifでのエントリーが行われなかった場合には
             * 空のエントリーが利用される。こちら側では考慮しない
             */
            UrlRuleList.removeRedundantPrefixes(resultToUse);
            // The entries are sorted before they are published, which the binary search relies on.
            // When both lists are empty, an empty list of kind 0 is published and each check
            // returns false.
            rules = resultToUse;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            appLog.logElapsed("BrowserFilter", "initFilter");
        }
    }

    private UrlFilter() {}

    public static synchronized UrlFilter getInstance()
    {
        if (_instance == null) {
            _instance = new UrlFilter();
        }
        return _instance;
    }

    /**
     * prefixフィルタリングを行う prefix列を探索する。
     * @param list
     * @param key
     * @return
     */
    private synchronized boolean containsPrefixMatch(List list, String key) {
        int high = list.size() - 1;
        int low = 0, comp;
        comparator.setTarget(key);
        while (low <= high) {
            int sum = (low + high);
            int middle = (sum == 0) ? 0 : (sum/2);

            comp = comparator.comparePrefix((String)(list.get(middle)));

            // 0 means a prefix match
            if (comp == 0) {
                return true;
            } else if (comp < 0) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
        }

        return false;
    }

    public boolean isWhiteListed(String url) {
        if (rules == null || rules.entries.isEmpty()) {
            return false;
        }
        // Only a list of kind 1 can whitelist a URL; matching is a plain case-sensitive prefix
        // test with no URL normalization.
        if( rules.kind != 1 ) {
            return false;
        }
        return containsPrefixMatch(rules.entries, url);
    }

    public boolean isBlackListed(String url) {
        if (rules == null || rules.entries.isEmpty()) {
            return false;
        }
        if( rules.kind != 0 ) {
            return false;
        }
        return containsPrefixMatch(rules.entries, url);
    }

    public String getForbiddenPageUrl() {
        String forbiddenPageUrl = "file:///android_asset/";
        Locale locale = null;
        if (FilterUtils.isApi24OrLater()) {
            try {
                // On API 24 and later the display locale is used, falling back to the default
                // locale if that call throws.
                locale = Locale.getDefault(Locale.Category.DISPLAY);
            } catch (NullPointerException e) {
                e.printStackTrace();
                locale = Locale.getDefault();
            }
        } else {
            locale = Locale.getDefault();
        }

        // Only an exact ja_JP locale selects the Japanese page; plain ja or any other locale gets
        // the English page.
        if (Locale.JAPAN.equals(locale)) {
            forbiddenPageUrl = forbiddenPageUrl + "jp/forbidden.html";
        } else {
            forbiddenPageUrl = forbiddenPageUrl + "en/forbidden.html";
        }
        return forbiddenPageUrl;
    }

    public boolean hasWhiteList() {
        return (rules != null
                && !rules.entries.isEmpty()
                && rules.kind == 1);
    }

    public boolean hasBlackList() {
        return (rules != null
                && !rules.entries.isEmpty()
                && rules.kind == 0);
    }
}
