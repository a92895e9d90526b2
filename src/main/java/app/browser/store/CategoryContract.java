/*
 * Column names and content URI for the category table; containsCategory reads the columns by
 * position, so their order matters.
 */
package app.browser.store;

import android.net.Uri;

public class CategoryContract {
    // 取得対象とする Category テーブルの列を宣言する。
    public static String[] columns = new String[] {
            "category_id",
            "parent_id",
            "display_id",
            "category_name"
    };

    // Category を格納/照会するための ContentUri
    public static Uri categoryUri = Uri.parse("content://jp.co.telvezo.browser.category.filter/category");
}
