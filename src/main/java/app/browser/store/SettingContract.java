/*
 * Holds settingType, always 0; loading the class parses the setting URI and discards the result.
 */
package app.browser.store;

import android.net.Uri;

public class SettingContract {
    public static final int settingType;

    static {
        settingType = 0;
        // setting テーブルの URI を解析するが、結果は保持しない。
        Uri.parse("content://jp.co.telvezo.browser.category.filter/setting");
    }
}
