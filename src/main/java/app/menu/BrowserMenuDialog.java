/*
 * Pop-up browser menu: setupView inflates the popup layout and gives every view in it one click
 * listener, updateButtons enables back, forward and new-tab from the WebView and tab limit and
 * then shows the dialog, and handleClick maps the clicked view's id to an action before
 * dismissing. setupView must run before updateButtons, because the button fields are assigned only
 * there. Depending on the action, the context is cast to Activity, PageShareActivity or
 * BrowserActivity, so a context of another type throws ClassCastException.
 */
package app.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import app.links.AppLog;
import app.links.PageShareActivity;
import app.preferences.BrowserSettings;
import jp.co.telvezo.browser.BrowserActivity;
import jp.co.telvezo.browser.bookmark.BookmarksViewActivity;
import jp.co.telvezo.browser.history.HistoryActivity;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.preference.SettingsPreferenceActivity;
import jp.co.telvezo.browser.view.BrowserTabGroup;

public class BrowserMenuDialog extends Dialog{
	private static final String TAG = BrowserMenuDialog.class.getName();
	private Context context;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private Button tabButton = null;
	public BrowserMenuDialog(Context context) {
		super(context, R.style.mymenu_theme);
		this.context = context;
	}

	/**
	 * Walks the view tree depth-first so that a click anywhere in the layout reaches the same
	 * listener, which then tells items apart by id.
	 */
	private void setClickListenerRecursive(View v, View.OnClickListener listener) {
		try{
			if (v != null)
				v.setOnClickListener(listener);
			// Leaves end the recursion; a null view also returns here, since null is never an
			// instance of ViewGroup.
			if(!(v instanceof ViewGroup))
				return;
			// recursive call
			ViewGroup vg = (ViewGroup)v;
			for (int i=0;i<vg.getChildCount();i++){
				setClickListenerRecursive(vg.getChildAt(i), listener);
			}
		}catch(ClassCastException e) {
			AppLog.logInfo(TAG, "innerSetOnClickListener Exception");
			e.printStackTrace();
		}
	}

	public void setupView(View.OnClickListener listener) {
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View currentView = inflater.inflate(R.layout.popup, null);
		setClickListenerRecursive(currentView,listener);
		setContentView(currentView);
		// These references stay null until setupView has run.
		backButton = (ImageButton)currentView.findViewById(R.id.goback);
		forwardButton = (ImageButton)currentView.findViewById(R.id.gofoward);
		tabButton = (Button)currentView.findViewById(R.id.addtab);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void handleClick(View v,WebView webView,BrowserTabGroup tabGroup) {
		int viewId = v.getId();
		switch(viewId) {
		// With no history the method returns early, so the menu stays open instead of being
		// dismissed.
		case R.id.goback:
			if(webView.canGoBack() == true)
				webView.goBack();
			else
				return;
			break;
		case R.id.gofoward:
			if(webView.canGoForward() == true)
				webView.goForward();
			else
				return;
			break;
		case R.id.bookmark:
			// Request codes 100 here and 101 for history let the activity tell the two results
			// apart in its result callback.
			Intent intent = new Intent();
			intent.setClassName(context,
					BookmarksViewActivity.class.getName());
			((Activity)context).startActivityForResult(intent, 100);
			break;
		case R.id.addbookmark:
			((PageShareActivity)context).addBookmark(webView.getTitle(),webView.getUrl());
			break;			
		case R.id.share:
			((PageShareActivity)context).sharePage(webView.getTitle(),webView.getUrl());
			break;
		case R.id.settings:
			Intent settingsIntent = new Intent();
			settingsIntent.setClassName(context,
					SettingsPreferenceActivity.class.getName());
			((Activity)context).startActivity(settingsIntent);
			break;
		case R.id.addtab:
			// New tabs always open at the home page from the settings.
			tabGroup.openNewTab(BrowserSettings.getInstance().getHomePage());
			break;
		case R.id.history:
			Intent historyIntent = new Intent();
			historyIntent.setClassName(context, HistoryActivity.class.getName());
			((Activity)context).startActivityForResult(historyIntent, 101);
			break;
		case R.id.search:
			 ((BrowserActivity)context).openFindInPage("");
			break;
		} // switch
		// Ids not in the switch fall through to here and only close the menu.
		dismiss();
	}

	public void updateButtons(WebView webView) {
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
		// The new-tab button is disabled once TabManager reports that no more tabs can be added.
		tabButton.setEnabled(TabManager.getInstance().canAddTab());
		// Showing the dialog happens here, so this call both refreshes and opens the menu.
		show();
	}

	@Override
	public void dismiss() {
		// Each dismissal, including the one in handleClick, reapplies the activity's system bars.
		super.dismiss();
		((BrowserActivity)context).reapplySystemBars();
	}
}
