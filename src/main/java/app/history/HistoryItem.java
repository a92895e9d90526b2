package app.history;

import android.graphics.Bitmap;

/**
 * History item that contains information about a specific history stack element.
 * @note No getters/setters for easy access, use with care.
 */
public class HistoryItem {
	public int id;
	public String title; 
	public String url; 
	public Bitmap favicon;
	
	/**
	 * homeItem is accepted but not stored, so a caller cannot read it back from the item.
	 */
	public HistoryItem(int id, String title, String url, Bitmap favicon, boolean homeItem) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.favicon = favicon;
	}
	

}
