/*
 * Base activity with page-level actions: copying text to the clipboard, passing a title and URL to
 * the system share chooser, and opening this app's add-bookmark screen. Each action checks its
 * inputs first. Null or empty input that the action needs is logged as a warning and the action
 * stops there. A null title becomes an empty string and does not stop the action.
 */
package app.links;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;

import jp.co.telvezo.browser.bookmark.AddBookmarkPage;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class PageShareActivity extends Activity {

	/**
	 * Returns true only when a non-empty string was put on the clipboard; null or empty text is
	 * logged and returns false.
	 */
	public boolean copyToClipboard (CharSequence inText) {

		String data = null;
		if(inText == null) {
			data = "inText is null!!";
		} else {
        	data = inText.toString();
			if (!data.isEmpty()) {
	            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	            ClipData.Item clipItem = new ClipData.Item(data);
	            String[] mimeType = new String[1];
	            mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
	            // Builds a clip labelled "data" with one plain-text item; setPrimaryClip replaces
	            // whatever the clipboard held before.
	            ClipData clipData = new ClipData("data", mimeType, clipItem);
	            clipboard.setPrimaryClip(clipData);
				return true;
	        }
            data = "text is Empty!!";
		}
		AppLog.logWarn("j.g", data);
	    return false;
	}
	
	/**
	 * ページ共有(SNSなどの共有ツールへのKickをする)
	 * 
	 * @param inTitle page title
	 * @param inUrl page url
	 */
	public void sharePage(String inTitle, String inUrl) {
		String title = null;
		if(inTitle == null) {
			AppLog.logWarn("j.g", "sharePage : title is null!!");
			title = "";
		} else {
			title = inTitle;
		}
		// The URL is required: with a null URL only a warning is logged and no chooser is shown.
		if(inUrl == null) {
			AppLog.logWarn("j.g", "sharePage : url is null!!");
		} else {
			// Android 標準のシェア呼び出しで SNS等のソーシャルアプリを起動。
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The URL goes in EXTRA_TEXT and the title in EXTRA_SUBJECT, so a receiving app that
			// reads only the text still gets the link.
			intent.putExtra(Intent.EXTRA_TEXT, inUrl);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_tool)));
		}
	}

	/**
	 * ブックマーク追加をする
	 * 
	 * @param inTitle bookmark title
	 * @param inUrl bookmark url
	 */
	public void addBookmark(String inTitle, String inUrl) {
		String title = null;
		if(inTitle == null) {
			AppLog.logWarn("j.g", "sharePage : title is null!!");
			title = "";
		} else {
			title = inTitle;
		}

		if(inUrl == null) {
			AppLog.logWarn("j.g", "sharePage : url is null!!");
		} else {
			Intent intent = new Intent();
		    // Targets the bookmark screen by explicit class name in this app's own package, so the
		    // intent goes straight to it.
		    intent.setClassName(getPackageName(),
			                    AddBookmarkPage.class.getName());
			// The bookmark screen receives the values under the extra keys "title" and "url".
			intent.putExtra("title", title);
			intent.putExtra("url", inUrl);
			startActivity(intent);
		}
	}
}
