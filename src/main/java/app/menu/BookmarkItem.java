/*
 * Holds a bookmark's title, URL and numeric id, all set by the constructor as public fields.
 */
package app.menu;

import app.menu.BrowserTab;

public class BookmarkItem {


	public String title;
	public String url;
	public String label;
	public int id;

	public BookmarkItem(BrowserTab tab, String title, String url, int id) {
		this.title = title;
		this.url = url;
		this.id = id;
	}
}
