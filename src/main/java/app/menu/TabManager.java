package app.menu;

import android.graphics.Point;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import menu.TabItem;

/**
 * プロセスで1つのタブ管理。タブの一覧と、表示中のタブ・直前に表示していたタブのIDを持つ。
 */
public class TabManager {
	/**
	 * Only getInstance is synchronized; the tab list and ids are not guarded, so use them from one
	 * thread.
	 */
	private static TabManager instance = null;

	private final List<TabItem> tabs = new ArrayList<TabItem>();
	private final Map<Integer, String> tabUrls = new HashMap<Integer, String>();
	/**
	 * Ids start at 1 and only ever increase; -1 in the fields below means no tab.
	 */
	private int lastTabId = 0;
	private int activeTabId = -1;
	private int previousTabId = -1;

	public static synchronized TabManager getInstance() {
		if (instance == null) {
			instance = new TabManager();
		}
		return instance;
	}

	/**
	 * 新しいタブIDを採番し、アクティブにする。タブのBrowserActivity.onCreateはこのIDを読む。
	 */
	public int generateTabId() {
		// The id is active before registerTab adds its TabItem, so getCurrentTab returns null in
		// between.
		previousTabId = activeTabId;
		activeTabId = ++lastTabId;
		return activeTabId;
	}

	public void registerTab(int tabId, LinearLayout layout, View view) {
		tabs.add(new TabItem(tabId, layout, view));
	}

	private TabItem findTab(int tabId) {
		for (TabItem tab : tabs) {
			if (tab.getTabId() == tabId) {
				return tab;
			}
		}
		return null;
	}

	public TabItem getCurrentTab() {
		return findTab(activeTabId);
	}

	public TabItem getPreviousTab() {
		return findTab(previousTabId);
	}

	public void selectTab(int tabId) {
		// The id is not checked against the registered tabs.
		previousTabId = activeTabId;
		activeTabId = tabId;
	}

	/**
	 * 表示中のタブを削除し、同じ位置（末尾だった場合は新しい末尾）のタブを表示中にする
	 */
	public void removeCurrentTab() {
		// Needs a current tab: with none, indexOf gives -1 and remove throws.
		int index = tabs.indexOf(getCurrentTab());
		tabs.remove(index);
		previousTabId = -1;
		// With tabs A, B, C, removing B (index 1) makes C active; then removing C makes B, the new
		// last, active.
		activeTabId = tabs.isEmpty() ? -1 : tabs.get(Math.min(index, tabs.size() - 1)).getTabId();
	}

	public boolean isEmpty() {
		return tabs.isEmpty();
	}

	public int getTabCount() {
		return tabs.size();
	}

	/**
	 * lastTabId is kept, so ids handed out after release do not repeat earlier ones.
	 */
	public void release() {
		tabs.clear();
		tabUrls.clear();
		activeTabId = -1;
		previousTabId = -1;
	}

	public int getActiveTabId() {
		return activeTabId;
	}

	/**
	 * タブ一覧のレイアウト（title_view, favicon_view を持つ）
	 */
	public LinearLayout findTabView(int tabId) {
		TabItem tab = findTab(tabId);
		return tab == null ? null : tab.getLayout();
	}

	public void setTabUrl(int tabId, String url) {
		tabUrls.put(tabId, url);
	}

	/**
	 * 最後の1つは閉じない
	 */
	public boolean canClose() {
		return tabs.size() > 1;
	}

	/**
	 * タブ数の上限はない
	 */
	public boolean canAddTab() {
		return true;
	}

	public WebView getCurrentWebView() {
		TabItem tab = getCurrentTab();
		// The WebView is found by the tag web_view inside the tab's view.
		return tab == null ? null : (WebView) tab.getView().findViewWithTag("web_view");
	}

	/**
	 * タブ一覧での表示中タブの位置
	 */
	public Point getScrollPosition() {
		// Needs a current tab; only the horizontal offset is used, y is always 0.
		return new Point(getCurrentTab().getLayout().getLeft(), 0);
	}
}
