package menu;

import android.view.View;
import android.widget.LinearLayout;

/**
 * タブ1つ分の情報（タブID、タブ一覧のレイアウト、タブのActivityのDecorView）
 */
public class TabItem {
	private final int tabId;
	private final LinearLayout layout;
	private final View view;

	/**
	 * All fields are final; TabManager finds a tab by comparing tabId.
	 */
	public TabItem(int tabId, LinearLayout layout, View view) {
		this.tabId = tabId;
		this.layout = layout;
		this.view = view;
	}

	public int getTabId() {
		return tabId;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	public View getView() {
		return view;
	}
}
