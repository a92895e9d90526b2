package urlfilter;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ホワイトリスト/ブラックリスト のリスト項目格納
 */
class UrlRuleList
{
    // 0 : black list, 1: white list
    public int       kind    = 0;

    // 実際には ArrayList<String>をここに格納する
    public ArrayList entries = null;

    /**
     * ルールリストをソートし、
     * 親ルールにマッチするやつを削除する
     *
     * 例）
     * kind    entry-prefix
     *    0     http://example.com/foo/bar/
     *    0　　　http://example.com/foo/abc.png
     *    0     http://example.com/foo/
     *    0     http://example.com/bar/
     *
     * 上記例では
     *    0     http://example.com/foo/ は  http://example.com/foo/bar/ と
     *    http://example.com/foo/abc.png のいずれにもマッチするので、
     *    上2つは削除する。
     *    下はどれも重なっていないのでそのまま。
     *
     * @param entryList
     */
    static void removeRedundantPrefixes(UrlRuleList entryList) {
        // アルファベット順にソート
        Collections.sort(entryList.entries);

        // This relies on the sort. Any entry that starts with a kept prefix sorts right after it,
        // so checking only the last kept entry is enough. Exact duplicates collapse to one.
        ArrayList newEntries = new ArrayList();
        // Entries must be non-null Strings, because the sort above uses natural String order.
        for(String pattern:(ArrayList<String>)entryList.entries){

            int listSize = newEntries.size() - 1;
            if (listSize >= 0) {
                String entry = (String)newEntries.get(listSize);
                // An empty pattern is kept but never used to drop the patterns that follow it.
                if (!TextUtils.isEmpty(entry)
                        && pattern.startsWith(entry))
                {
                    // 追加済みのルールが重複しているよ
                    continue;
                }
            }
            newEntries.add(pattern);
        }
        entryList.entries = newEntries;
    }

    public UrlRuleList() {
        entries = new ArrayList();
    }
}
