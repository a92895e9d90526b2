/*
 * Holds filterType, always 0; loading the class parses the filter URI and discards the result.
 */
package app.browser.store;

import android.net.Uri;

public class FilterContract {
    public static final int filterType;

    static {
        filterType = 0;
        // filter テーブルの URI を解析するが、結果は保持しない。
        Uri.parse("content://jp.co.telvezo.browser.category.filter/filter");
    }
}
