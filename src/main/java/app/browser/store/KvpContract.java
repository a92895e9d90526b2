/*
 * Package-private root URI of the key/value provider; callers append db_kvp or t_kvp.
 */
package app.browser.store;

import android.net.Uri;

public class KvpContract {
	static final Uri kvpUri = Uri.parse("content://jp.co.telvezo.browser.kvp/");
}
