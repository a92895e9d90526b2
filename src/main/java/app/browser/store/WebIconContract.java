/*
 * Package-private root URI of the icon provider; WebIconStore appends db_web_icon.
 */
package app.browser.store;

import android.net.Uri;

public class WebIconContract {
    static final Uri webIconUri = Uri.parse("content://jp.co.telvezo.browser.webicon/");
}
