/*
 * Runs a tabbed browser in which each tab is a child BrowserActivity started through the
 * LocalActivityManager, paired with a button in a horizontal tab strip. Only the active tab's
 * window is attached to the content area. Tab state lives in the TabManager singleton: addTab
 * registers a tab, and updateActiveTab then swaps the views, pauses and resumes WebViews and
 * refreshes the child activity, so callers run the two in that order. The address-bar group
 * (variableView) can move into subFrame as an overlay and back with restoreLayout, and inSubFrame
 * tells every method which parent holds the tab view. On resume the content stays hidden until the
 * agent is synced, the user-data terms are agreed and location (plus storage below API 29)
 * permission is granted.
 */
package jp.co.telvezo.browser.view;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import agentconfig.AgentPackageChecker;
import agent.AgentState;
import app.links.AlertDialogBuilder;
import app.menu.TabManager;
import menu.TabItem;
import app.menu.ViewHideListener;
import app.preferences.AgreementChecker;
import app.preferences.BrowserSettings;
import app.util.FilterUtils;
import jp.co.telvezo.browser.BrowserActivity;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.userdata.UserDataActivity;
import urlfilter.UrlFilter;

public class BrowserTabGroup extends ActivityGroup implements OnClickListener, DialogInterface.OnShowListener{

	public static final int DEFAULT_VALUE = 0;

	/** メインレイアウト */
	private LinearLayout mainLayout = null;

	/** タブリストレイアウト */
	private LinearLayout tabListLayout = null;

	/** 可変ビュー(アドレスバーを含む) */
	private LinearLayout variableView = null;

	/** スクロールビュー */
	private HorizontalScrollView scrollView = null;

	/** タブ管理ハンドラー */
	private TabManager tabManager = null;

	/** アドレスバービュー */
	private AddressbarView addressbarView = null;

	/** サブフレーム */
	private FrameLayout	subFrame = null;

	/** テール画像ビュー*/
	private ImageView	tailImage = null;

	/** 可変ビューがサブフレームにあるか否か */
	private boolean	inSubFrame = false;

	/** ツールバーの非表示状態 */
	private boolean	toolbarHidden = false;

	/** リスナー */
	private ViewHideListener	listener = null;

	/** ツールバーの高さ */
	private int toolbarHeight = 0;

	/** 起動時のURL */
	private String currentUrl = null;

	/** URL保留モード */
	private boolean	urlPending = false;

	/** エージェント状態 */
	private AgentState agentState = null;

	/** エージェント同期中ダイアログ */
	private AlertDialog syncDialog = null;

	/** 位置情報許可ダイアログ */
	private AlertDialog permissionDialog = null;

	/** ユーザーデータ規約情報状態 */
	private AgreementChecker userDataState = null;

	/*
	 * Intentからアドレスを取り出すメソッド
	 */
	private String getUrlFromIntent(Intent intent) {
		// Stays null for a null intent or for any action other than SEND or VIEW, and addTab then
		// starts the tab with a null web_url extra.
		String url = null;

		// 履歴からの起動の判定
		if(intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
			// A relaunch from recents redelivers the original intent, so the home page is used
			// instead of reopening that intent's URL.
			url = BrowserSettings.getInstance().getHomePage();
		}
		else if (intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_SEND.equals(action)) {
				// Shared text is taken verbatim as the URL.
				url = intent.getStringExtra(Intent.EXTRA_TEXT);
			} else if (Intent.ACTION_VIEW.equals(action)) {
				Uri data = intent.getData();

				// A VIEW intent without data yields null.
				url = data == null ? null : data.toString();
			}
		}

		return url;
	}

	/**
	 * アクティブタブの更新
	 */
	private synchronized void updateActiveTab() {
		// Reads TabManager's previous and current tabs, so the manager's selection must already
		// have changed (selectTab, registerTab or removeCurrentTab) before this runs.
		if (tabManager == null) {
			return;
		}

		TabItem oldTab = tabManager.getPreviousTab();
		TabItem activeTab = tabManager.getCurrentTab();
		if (oldTab != null) {
			View oldTabView = oldTab.getView();
			// The tab window sits in subFrame while the toolbar is moved there, otherwise in
			// mainLayout, so removal must target the parent that inSubFrame selects.
			if (inSubFrame) {
				subFrame.removeView(oldTabView);
			}
			else {
				mainLayout.removeView(oldTabView);
			}
			// Tags set in addTab locate the strip pieces; the inactive tab swaps its close button
			// for the dummy, which shares the same layout params, so the tab keeps its width.
			oldTab.getLayout().findViewWithTag("sub_view").setBackgroundResource(R.drawable.tab_non_active_border);
			oldTab.getLayout().findViewWithTag("close_view").setVisibility(View.GONE);
			oldTab.getLayout().findViewWithTag("close_dummy_view").setVisibility(View.VISIBLE);


			WebView pauseWeb = (WebView) oldTab.getView().findViewWithTag("web_view");
			if (pauseWeb != null) {
				// The hidden tab's WebView is paused while it is off screen; the newly active one
				// is resumed below.
				pauseWeb.onPause();
			}

			// タブアイコンの色を変更
			ImageView faviconView = ImageView.class.cast(oldTab.getLayout().findViewWithTag("favicon_view"));
			faviconView.setColorFilter(getResources().getColor(R.color.trancelate_gray));

		}

		if (activeTab == null) {
			return;
		}

		View activeTabView = activeTab.getView();
		if (inSubFrame) {
			// Index 0 places the tab beneath variableView, which moveToolbarToSubFrame added at
			// index 1, so the bar keeps drawing on top.
			subFrame.addView(activeTabView, 0);

		}
		else {
			if(activeTabView != null) {
				// addView fails for a view that already has a parent, so any existing copy in
				// mainLayout is removed first.
				mainLayout.removeView(activeTabView);
			}
			mainLayout.addView(activeTabView);
		}
		activeTab.getLayout().findViewWithTag("sub_view").setBackgroundResource(R.drawable.tab_active);
		activeTab.getLayout().findViewWithTag("close_view").setVisibility(View.VISIBLE);
		activeTab.getLayout().findViewWithTag("close_dummy_view").setVisibility(View.GONE);

		WebView resumeWeb = (WebView) activeTab.getView().findViewWithTag("web_view");

		if (resumeWeb != null) {
			resumeWeb.onResume();
		}

		// タブアイコンの色を変更
		ImageView faviconView = ImageView.class.cast(activeTab.getLayout().findViewWithTag("favicon_view"));
		// A color filter of 0 (fully transparent) removes the grey tint applied while the tab was
		// inactive.
		faviconView.setColorFilter(0);

		// アドレスバーリフレッシュ
		int activeTabId = activeTab.getTabId();

		// Child activities are keyed by the tab ID as a string, the same key used by addTab,
		// closeCurrentTab and onBackPressed.
		BrowserActivity browserActivity = (BrowserActivity) getLocalActivityManager().getActivity(
				Integer.toString(activeTabId));
		if (browserActivity != null) {
			browserActivity.resumeTimers();
			browserActivity.refreshAddressBar();
			// Passing inSubFrame keeps the child's full-screen state in step with where the
			// toolbar currently lives.
			browserActivity.setFullScreenMode(inSubFrame);
			browserActivity.applyWebSettings();
		}

		activeTab.getView().requestFocus();
		mainLayout.invalidate();

	}

	/**
	 * タブの追加
	 */
	private void addTab(String url) {
		// tabManager is nulled in onDestroy, so it is fetched again here if needed.
		if (tabManager == null) {
			tabManager = TabManager.getInstance();
		}
		// This ID becomes the strip button's view ID (read back by onClick) and the
		// LocalActivityManager key for the child activity.
		int tabId = tabManager.generateTabId();

		LinearLayout tabLayout = new LinearLayout(this);
		tabLayout.setTag("main_view");				// メインタグ

		LinearLayout subView = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.Tab_Width),
				(int) getResources().getDimension(R.dimen.Tab_Height));

		params.topMargin = (int) getResources().getDimension(R.dimen.Tab_margin_top);
		subView.setLayoutParams(params);
		subView.setTag("sub_view");
		subView.setOrientation(LinearLayout.HORIZONTAL);

		// ファビコン追加
		ImageView faviconView = new ImageView(this);
		faviconView.setTag("favicon_view");
		faviconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pageinfo));
		LinearLayout.LayoutParams paramsFavicon = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.Tab_Favicon_Width),
				(int) getResources().getDimension(R.dimen.Tab_Favicon_Height));
		paramsFavicon.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
		paramsFavicon.leftMargin = (int) getResources().getDimension(R.dimen.Tab_ImageArea_margin_right);
		paramsFavicon.rightMargin = (int) getResources().getDimension(R.dimen.Tab_ImageArea_margin_right);
		faviconView.setLayoutParams(paramsFavicon);
		faviconView.setScaleType(ScaleType.CENTER);
		// The favicon stays hidden until setFavicon supplies a bitmap.
		faviconView.setVisibility(View.GONE);

		TextView textView = new TextView(this);
		textView.setTag("title_view");
		// updateTitle compares the current text against this exact loading string to decide
		// whether an error title may replace it.
		textView.setText(R.string.tab_loading);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine();
		textView.setTextColor(getResources().getColor(R.color.basic_black));
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramsLinearLayout.weight = 1;
		paramsLinearLayout.leftMargin = (int) getResources().getDimension(R.dimen.Tab_TitleArea_margin_left);
		paramsLinearLayout.rightMargin = (int) getResources().getDimension(R.dimen.Tab_TitleArea_margin_right);
		textView.setLayoutParams(paramsLinearLayout);

		// タブタイトルのマーキー表示を設定
		textView.setSelected(true);
		textView.requestFocus();
		// A repeat limit of -1 scrolls the marquee indefinitely; setSelected above lets it run
		// without holding focus.
		textView.setMarqueeRepeatLimit(-1);
		textView.setEllipsize(TruncateAt.MARQUEE);

		RelativeLayout cancelView = new RelativeLayout(this);
		RelativeLayout.LayoutParams paramsRelativeLayout = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.Tab_close_Width),
				(int) getResources().getDimension(R.dimen.Tab_Height));
		cancelView.setLayoutParams(paramsRelativeLayout);
		cancelView.setGravity(Gravity.RIGHT);
		cancelView.setTag("close_view");
		cancelView.setVisibility(View.VISIBLE);
		// The close button is visible only on the active tab, which is why onClick can treat its
		// tap as closing the current tab.
		cancelView.setOnClickListener(this);

		RelativeLayout dummyView = new RelativeLayout(this);
		// The dummy reuses the close button's params, so active and inactive tabs have the same
		// width.
		dummyView.setLayoutParams(paramsRelativeLayout);
		dummyView.setGravity(Gravity.RIGHT);
		dummyView.setTag("close_dummy_view");
		dummyView.setVisibility(View.GONE);

		// The layout's shared dummy_view is tagged and wired on every addTab call; its tap closes
		// the current tab only when TabManager.canClose allows it.
		LinearLayout layoutDummyView = (LinearLayout) findViewById(R.id.dummy_view);
		layoutDummyView.setTag("dummy_view");
		layoutDummyView.setOnClickListener(this);

		subView.addView(faviconView);
		// Using the tab ID as the view ID lets onClick pass button.getId() straight to selectTab.
		subView.setId(tabId);
		subView.addView(textView);
		subView.addView(dummyView);
		subView.addView(cancelView);
		// The tag sub_view matches neither close tag, so a tap here takes onClick's tab-selection
		// branch.
		subView.setOnClickListener(this);

		tabLayout.addView(subView);

		tabListLayout.addView(tabLayout);

		// 新しいURLを指定してタブ用アクティビティをスタートさせる
		Intent intent = new Intent();
		intent.putExtra("pageID", tabId);
		intent.putExtra("web_url", url);

		// 新しく追加されたタブ画面を表示させる
		intent.setClass(this, BrowserActivity.class);
		LocalActivityManager lam = getLocalActivityManager();
		// The child window's decor view is what later gets attached to mainLayout or subFrame.
		Window win = lam.startActivity(Integer.toString(tabId), intent);

		View decorView = win.getDecorView();


		// Manager登録
		tabManager.registerTab(tabId, tabLayout, decorView);
	}

	/**
	 * 現在のタブを削除
	 */
	private void closeCurrentTab() {
		if (tabManager == null) {
			return; // tabManagerが正常取得できていなければ何もしない
		}
		
		// With no tabs left there is nothing to close, so the whole group finishes.
		if(tabManager.isEmpty()) {
			finish();
			return;
		}
		
		// 現在表示中のタブ情報取得
		TabItem activeTab = tabManager.getCurrentTab();
		// タブアクティビティ停止
		LocalActivityManager lam = getLocalActivityManager();
		// The child activity is destroyed before its WebView and views are torn down.
		lam.destroyActivity(Integer.toString(activeTab.getTabId()), true);

		// タブアクティビティのメモリを解放
		WebView closingWebView = (WebView) activeTab.getView().findViewWithTag("web_view");
		if (closingWebView != null) {
			closingWebView.destroy();
		}

		View tabView = activeTab.getView();
		// The tab window is removed from whichever parent inSubFrame says holds it.
		if (inSubFrame) {
			subFrame.removeView(tabView);
		}
		else {
			mainLayout.removeView(tabView);
		}

		View mainView = activeTab.getLayout();
		tabListLayout.removeView(mainView);

		// updateActiveTab then attaches whichever tab TabManager now reports as current, or only
		// restyles the previous one if none is current.
		tabManager.removeCurrentTab();

		updateActiveTab();
	}

	/**
	 * Back keyが押されたとき、finishの呼び出しをカスタマイズする。
	 */
	@Override
	public void onBackPressed() {

		// ブラウザ画面（先頭）でback keyが押された場合のみ、アプリを終了する。それ以外はタブを閉じる。
		boolean finish = true;
		// With tabManager already released, finish stays true and the group just finishes.
		if (tabManager != null) {
			// A custom view (fullscreen video) sits in this group's layout, so back reaches the
			// group: while one is shown, the current tab closes it first.
			final BrowserActivity current = (BrowserActivity) getLocalActivityManager().getActivity(
					Integer.toString(tabManager.getActiveTabId()));
			if (current != null && BrowserActivity.isInCustomView(current)) {
				current.onBackPressed();
				return;
			}
			// On the last tab the WebView and manager are released before finishing; with more
			// tabs only the current one closes and the group stays open.
			if (1 == tabManager.getTabCount()) {

				// リリース
				final TabItem activeTab = tabManager.getCurrentTab();
				if (activeTab != null) {
					final BrowserActivity activity = (BrowserActivity) getLocalActivityManager().getActivity(
							Integer.toString(activeTab.getTabId()));
					if (activity != null) {
						activity.destroyWebView();

					}
				}
				// タブが1つの場合のみ、処理を実行する
				tabManager.release();
				finish();
			} else {
				closeCurrentTab();
				finish = false;
			}
		}

		if (finish) {
			finish();
		}

	}

	/**
	 * アクティビティ生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById lookups below.
		setContentView(R.layout.tab);

		this.tabManager = TabManager.getInstance();

		this.variableView = (LinearLayout) findViewById(R.id.variable_view);
		this.scrollView = (HorizontalScrollView) findViewById(R.id.h_scrollview);
		this.tabListLayout = (LinearLayout) findViewById(R.id.tab_list);
		this.mainLayout = (LinearLayout) findViewById(R.id.tab_main);

		// メインレイアウトは再開時まで表示させない
		mainLayout.setVisibility(View.GONE);

		this.addressbarView = (AddressbarView) findViewById(R.id.addressbarView);
		this.subFrame = (FrameLayout) findViewById(R.id.tab_subframe);
		this.tailImage = (ImageView) findViewById(R.id.variable_tailimage);

		// URLフィルター読み込み
		UrlFilter.getInstance().loadFilters(getApplicationContext());
		// DMBrowserSetting読み込み
		BrowserSettings.getInstance().initialize(getApplicationContext());

		// 初回起動時のタブ追加
		currentUrl = getUrlFromIntent(this.getIntent());
		// The first tab is created before agentState and userDataState exist; onResume, which runs
		// after onCreate, dereferences both.
		addTab(currentUrl);
		updateActiveTab();

		// エージェント状態の取得準備
		agentState = new AgentState(this);

		// ユーザーデータの規約情報状態の取得準備
		userDataState = new AgreementChecker(this);
	}

	/**
	 * アクティビティ再起動
	 * @param intent	Intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		//Intent導入チェックが入るようにする
		if (intent != null
				&& userDataState != null
				&& userDataState.needsAgreement()
				&& userDataState.isPrivacyPolicyForced()
				) {
			//新情報規定がある時のみ
			Intent intentUserDataActivity = new Intent(this, UserDataActivity.class);
			// Request code 2 routes the result to onActivityResult, which requests permissions on
			// OK or finishes after a back-out.
			intentUserDataActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intentUserDataActivity, 2);
            return;
		}
		
		// Intents carrying neither data nor shared text open nothing.
		if(intent.getData() == null && intent.getStringExtra(Intent.EXTRA_TEXT) == null) {
			return;
		}

		currentUrl = getUrlFromIntent(intent);

		// urlPending comes from setUrlPending; when set, the URL loads into the current tab
		// instead of a new one, and the flag is cleared after one use.
		if (urlPending) {
			// 保留解除
			tabManager.getCurrentWebView().loadUrl(currentUrl);

			updateActiveTab();
			postScroll(0, tabManager.getCurrentWebView());

			urlPending = false;
			updateActiveTab();
		}
		else {
			// When canAddTab is false the URL is dropped.
			if (tabManager.canAddTab()) {
				addTab(currentUrl);
				updateActiveTab();
			}
		}
	}

	/**
	 * アクティビティの一時停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(tabManager != null) {
			TabItem activeTab = tabManager.getCurrentTab();
			WebView resumeWeb = null;
			if(activeTab != null){
				resumeWeb = (WebView) activeTab.getView().findViewWithTag("web_view");
			}
			if(resumeWeb != null){
				resumeWeb.onPause();
				resumeWeb.onResume();
			}
		}

		// Leaving while the sync dialog is on screen ends the group instead of leaving it waiting
		// in the background.
		boolean finish = false;
		// 同期ダイアログを閉じる
		if (syncDialog != null) {
			if (syncDialog.isShowing()) {
				syncDialog.dismiss();
				finish = true;
			}
			// Clearing the reference makes the next onResume rebuild the dialog with a fresh
			// installed-agent check.
			syncDialog = null;
		}
		
		if(finish) {
			finish();
		}

	}
	/**
	 * 位置情報権限要求の復帰
	 * @param requestCode	要求コード
	 * @param permissions	権限
	 * @param grantResults	権限要求結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch(requestCode){
		case REQ_CODE_PERMISSIONS:{
			// The first denied entry shows the explanation dialog (unless it is already showing)
			// and returns; when everything is granted, or the result array is empty, nothing
			// happens here.
			if (grantResults.length > 0) {
		        for (int i = 0; i < permissions.length; i++) {
		            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

		        		// v23以上の場合、拒否されていれば許可ダイアログを表示する
		        		if (FilterUtils.isApi23OrLater()) {
		        			if (permissionDialog != null && permissionDialog.isShowing()) {
		        				return;
		        			}

		        			AlertDialog.Builder builder = new AlertDialogBuilder(this);
		        			// 許可ダイアログ
		        			builder.setTitle(getResources().getString(R.string.permission_title));
		        			builder.setCancelable(false);
		        			builder.setMessage(getString(R.string.permission_msg));
		        			// OKボタン
		        			builder.setPositiveButton(R.string.ok, new PermissionDeniedOkListener(this));
		        			permissionDialog = builder.create();
		        			permissionDialog.show();
		        		}
		        		return;
		            }
		        }
			}
			break;
		}
		default:{
	 		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 		break;
		}
		}

	}
	/**
	 * アクティビティ再開
	 */
	@Override
	public void onResume() {
		super.onResume();

		// エージェント同期状態を確認する。
		if (!agentState.isSynced()) {
			// 同期中ダイアログ表示
			if (syncDialog == null) {
				// Built once and reused on later resumes until onPause clears syncDialog.
				AlertDialog.Builder builder = new AlertDialogBuilder(this);

				builder.setTitle(getResources().getString(R.string.notsync_dialog_title));

				AgentPackageChecker agentPackageChecker = new AgentPackageChecker(this);
				final String agentPackageName = agentPackageChecker.getAgentPackageName();

				// エージェントのAppが存在するか確認して、適切な画面を表示させる。
				final Intent intent = new Intent();
				// queryIntentActivities returns a non-empty list only when an installed app
				// exposes this component in the agent package.
				intent.setClassName(agentPackageName, "jp.co.telvezo.bizagent.activity.OperateActivity");
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

				if (list.size() > 0) {

					builder.setMessage(getResources().getString(R.string.dialog_error_message_sync));
					// エージェントアプリの前面化ボタン
					builder.setPositiveButton(R.string.dialog_optimalbiz, new DialogClickListener(this, agentPackageName, 0));

				} else {
					// Without the agent app no positive button is added, so only cancelling the
					// dialog remains.
					boolean checkAgentPlayStoreOrWebPage = new AgentPackageChecker(this).needsPackageCheck();
					// Google Play Storeで配信されているか否か
					if (checkAgentPlayStoreOrWebPage == false) {
						// Web Page 専用
						builder.setMessage(getResources().getString(R.string.dialog_error_message_sync));
					} else {
						// Google Play Store専用ダイアログ
						builder.setMessage(getResources()
								.getString(R.string.dialog_error_message_sync_not_exist_agent));
					}

				}
				builder.setOnCancelListener(new CancelFinishListener(this));
				syncDialog = builder.create();
				// onShow resizes the positive button once the dialog is displayed.
				syncDialog.setOnShowListener(this);
			}

			if (!syncDialog.isShowing()) {
				syncDialog.show();
			}
		}
		// エージェントと同期している場合
		else {
			// ユーザーデータの利用規約を確認する
			if (userDataState.needsAgreement()) {
				// 確認が必要な場合はユーザーデータの同意画面を立ち上げる
				Intent intentUserDataActivity = new Intent(this, UserDataActivity.class);
				intentUserDataActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The result arrives in onActivityResult under request code 2.
				startActivityForResult(intentUserDataActivity, 2);
			}
			// 同意情報に変更がない場合は位置情報の許可を取得する
			else {
				// v23以上の場合、位置情報の許可を取得したかを確認し、されていない場合は許可要求を出す
				if (FilterUtils.isApi23OrLater()) {
					// 位置情報画面表示判定
					boolean permissionsGranted = FilterUtils.isApi23OrLater();
					if (permissionsGranted) {
						int checkWriteExternalStorage = PackageManager.PERMISSION_GRANTED;
						int fineLocation = getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
						// APIレベル 29 以降はWRITE_EXTERNAL_STORAGEを判定しない
						if (FilterUtils.isApi29OrLater()){
							checkWriteExternalStorage = fineLocation;
						} else {
							checkWriteExternalStorage = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only
						// when both pass: 0|0 = 0, 0|-1 = -1; on API 29+ the storage value is the
						// location value, so only location counts.
						int checkSelfPermission = fineLocation | checkWriteExternalStorage;
						// 許可が未実施の場合(拒否を含む)
						if (PackageManager.PERMISSION_GRANTED != checkSelfPermission) {
							permissionsGranted = false;
						}
					}

					if(!permissionsGranted){
						// Returning leaves mainLayout hidden; only a later onResume that passes
						// every check reveals it.
						requestLocationPermissions();
						return;
					}
				}
				// URLフィルター読み込み
				UrlFilter.getInstance().loadFilters(getApplicationContext());
				// メインレイアウトを表示する
				mainLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * These static accessors give same-package classes read and write access to private state.
	 */
	static boolean toolbarHiddenOf(BrowserTabGroup group) {
		return group.toolbarHidden;
	}

	static TabManager tabManagerOf(BrowserTabGroup group) {
		return group.tabManager;
	}

	static HorizontalScrollView scrollViewOf(BrowserTabGroup group) {
		return group.scrollView;
	}

	static ViewHideListener listenerOf(BrowserTabGroup group) {
		return group.listener;
	}

	static void setToolbarHidden(BrowserTabGroup group, boolean hidden) {
		group.toolbarHidden = hidden;
	}

	static void clearListener(BrowserTabGroup group, ViewHideListener listener) {
		group.listener = null;
	}

	private void postScroll(final int direction, final View currentFocus) {
		// Posting defers the scroll until after the pending layout pass, so the strip's widths are
		// measured.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				// Each step is half the visible strip width, e.g. a 720 px wide view scrolls by
				// 360 px.
				final int scrollAmount = scrollView.getWidth() / 2;

				if (currentFocus != null) {
					currentFocus.requestFocus();
				}

				// Any direction other than FOCUS_RIGHT or FOCUS_LEFT, such as the 0 passed by
				// onClick and onNewIntent, only moves focus.
				if (View.FOCUS_RIGHT == direction) {
					if (scrollView.getScrollX() < scrollView.getChildAt(0).getMeasuredWidth()) {

						scrollView.smoothScrollTo(scrollView.getScrollX() + scrollAmount, 0);
					}
				} else if (View.FOCUS_LEFT == direction) {
					if (scrollView.getScrollX() > 0) {
						scrollView.smoothScrollTo(scrollView.getScrollX() - scrollAmount, 0);
					}
				}
			}

		});
	}

	/**
	 * 位置情報権限確認
	 */
	private void requestLocationPermissions() {
		// v23以上の場合、位置情報の許可を取得したかを確認し、されていない場合は許可要求を出す
		if (FilterUtils.isApi23OrLater()) {
			// 位置情報画面表示判定 再度確認
			if (permissionDialog == null || !permissionDialog.isShowing()) {
				// Skipped while the denial dialog is showing, so a new request never stacks on top
				// of it; the OR test works as in onResume.
				int checkWriteExternalStorage = PackageManager.PERMISSION_GRANTED;
				int fineLocation = getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				// APIレベル 29 以降はWRITE_EXTERNAL_STORAGEを判定しない
				if (FilterUtils.isApi29OrLater()){
					checkWriteExternalStorage = fineLocation;
				} else {
					checkWriteExternalStorage = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				int checkSelfPermission;
				checkSelfPermission = fineLocation | checkWriteExternalStorage;
				if (PackageManager.PERMISSION_GRANTED != checkSelfPermission) {
				// APIレベル 29 以降はWRITE_EXTERNAL_STORAGEを要求しない
				if (!FilterUtils.isApi29OrLater()) {
					// The result comes back to onRequestPermissionsResult under
					// REQ_CODE_PERMISSIONS.
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE_PERMISSIONS);
					}else {
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_CODE_PERMISSIONS);
				}
				}
			}
		}
	}

	/**
	 * Matched in onRequestPermissionsResult; other codes go to the superclass.
	 */
	public static final int REQ_CODE_PERMISSIONS = 1;
	/**
	 * リスナーをセット
	 * @param listener リスナー
	 */
	public void setListener(ViewHideListener listener) {
		this.listener = listener;
	}

	public void openNewTab(String url) {
		addTab(url);
		updateActiveTab();
		// New tabs are appended at the end of the strip, so it scrolls right by half its width to
		// bring them into view.
		postScroll(View.FOCUS_RIGHT, null);
	}

	/**
	 * Reverses moveToolbarToSubFrame: the tab returns to mainLayout and variableView stays alone
	 * in subFrame.
	 */
	public void restoreLayout() {
		if (tabManager == null) {
			return;
		}

		// テール画像を不可視にする
		tailImage.setVisibility(View.GONE);

		TabItem activeTab = tabManager.getCurrentTab();
		// Assumes a current tab exists.
		View tab = activeTab.getView();
		// removeAllViews detaches both the tab window and variableView before variableView is
		// re-added on its own.
		subFrame.removeAllViews();
		subFrame.addView(variableView);
		mainLayout.addView(tab);

		// アドレスバー集合ビューを座標復元する
		variableView.setTop(0);
		variableView.setY(0);

		// タッチリスナを解除する
		variableView.setOnTouchListener(null);

		// From here on, updateActiveTab and closeCurrentTab work on mainLayout again.
		inSubFrame = false;
	}

	public AddressbarView getAddressbarView() {
		return addressbarView;
	}

	public int getCurrentTabId() {
		return tabManager.getActiveTabId();
	}

	public ViewGroup getMainLayout() {
		return mainLayout;
	}

	public void setTabLoading(int tabId) {
		// An unknown tab ID is ignored.
		View tabView = tabManager.findTabView(tabId);
		if (tabView == null) {
			return;
		}
		TextView textView = TextView.class.cast(tabView.findViewWithTag("title_view"));
		String tabLoadingStr = getResources().getString(R.string.tab_loading);
		textView.setText(tabLoadingStr);

	}

	/**
	 * ツールバーをメインに戻す
	 */
	public void restoreToolbar() {
		if (toolbarHidden) {

			// 親の位置にツールバーを戻す
			variableView.setY(- toolbarHeight);
			variableView.setTop(0);
			variableView.layout(
				0,
				0,
				variableView.getWidth(),
				toolbarHeight * 2
			);
			// 表示済みに変更する
			toolbarHidden = false;
		}
	}
	
	public boolean isCurrentTab(int tabId) {
		if (tabManager == null) {
			return false;
		}
		// Returns false once tabManager has been released.
		return tabManager.getActiveTabId() == tabId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 comes from the UserDataActivity launches in onNewIntent and onResume.
		if(requestCode == 2) {
			//Intent導入チェックの結果を処理
			if(resultCode == RESULT_OK) {
				requestLocationPermissions();
			}
			else if(resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra("onBackPressed", false)) {
				finish();
			}
		}
	}

	/**
	 * クリック時の動作指定
	 * @param button	対象ボタン
	 */
	@Override
	public void onClick(View button) {
		// Every view wired to this listener in addTab carries a String tag.
		String buttonTag = String.class.cast(button.getTag());
		if ("close_view".equals(buttonTag)) {
			closeCurrentTab();
		} else if ("dummy_view".equals(buttonTag)) {
			// The shared dummy area closes the current tab only when TabManager permits it.
			if (!tabManager.canClose()) {
				return;
			}

			closeCurrentTab();
		} 
		else{
			// Any other clicked view is a tab button, whose ID was set to its tab ID.
			tabManager.selectTab(button.getId());
			updateActiveTab();
		}

		// Direction 0 only returns focus to the clicked view, with no scrolling.
		postScroll(0, button);

	}

	/**
	 * Configuration変更時の動作指定
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * 終了時の動作指定
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the manager makes the null-checked methods return early afterwards.
		tabManager.release();
		tabManager = null;
		// ユーザーデータの規約情報状態もnullにする
		userDataState = null;
	}

	/**
	 * Key操作時の動作指定
	 * @param keyCode	キーコード
	 * @param event		イベント
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 現在表示中のタブを取得
		TabItem activeTab = tabManager.getCurrentTab();
		if (activeTab == null) {
			// nullなら即座にリターン
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	/**
	 * ダイアログ表示後の処理
	 */
	public void onShow(DialogInterface dialog) {
		Button mPositiveButton = ((AlertDialog) dialog)
				.getButton(AlertDialog.BUTTON_POSITIVE);
		// The button is null for a dialog without a positive button, such as the sync dialog when
		// the agent app is missing.
		if (mPositiveButton == null) {
			return;
		}
		// Wrap-content lets the button size itself to its label.
		mPositiveButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * ツールバーを非表示状態か否か判定する
	 * @return	true ：非表示状態
	 */
	public boolean isToolbarHidden() {
		return toolbarHidden;
	}

	/**
	 * ツールバーの表示／非表示を変更する
	 * @param hide	true ：非表示
	 */
	public void hideToolbar(boolean hide) {
		// Changes visibility only; toolbarHidden is tracked separately through setToolbarHidden.
		int iVisible = hide ? View.GONE : View.VISIBLE;
		variableView.setVisibility(iVisible);
	}

	/**
	 * ツールバーをサブフレームに移動する
	 */
	public void moveToolbarToSubFrame() {
		if (tabManager == null) {
			return;
		}
		TabItem activeTab = tabManager.getCurrentTab();
		// Assumes a current tab exists.
		View tab = activeTab.getView();
		mainLayout.removeView(tab);
		subFrame.removeView(variableView);
		// Tab at index 0 and bar at index 1 make the bar draw over the page.
		subFrame.addView(tab,0);
		subFrame.addView(variableView,1);

		tab.requestFocus();

		// アドレスバーを集合ビューを親の位置から隠す
		toolbarHeight = variableView.getHeight();
		variableView.setY(- toolbarHeight);
		variableView.setTop(0);

		// タッチリスナをセットする
		variableView.setOnTouchListener(new TabDragTouchListener(this, variableView));

		// テール画像を可視にする
		tailImage.setVisibility(View.VISIBLE);

		// 非表示状態フラグを初期化する
		toolbarHidden = false;

		//サブフレームに移動されていることをセットする
		inSubFrame = true;

	}

	public void setFavicon(int tabId, Bitmap bitmap) {
		if (tabManager == null) {
			return;
		}
		View tabView = tabManager.findTabView(tabId);
		if (tabView == null) {
			return;
		}
		ImageView faviconView = ImageView.class.cast(tabView.findViewWithTag("favicon_view"));
		faviconView.setImageBitmap(bitmap);
		// FIT_XY replaces the CENTER scaling set for the placeholder icon in addTab.
		faviconView.setScaleType(ScaleType.FIT_XY);
		faviconView.setVisibility(View.VISIBLE);

	}

	public void setUrlPending(boolean pending) {
		urlPending = pending;
	}

	/**
	 * タイトルバーを更新する。
	 * @param tabId		タブID
	 * @param title		タイトル
	 * @param url		URL
	 * @param error		エラーか否か
	 */
	public void updateTitle(int tabId, String title, String url, boolean error) {
		if (tabManager == null) {
			return;
		}
		View tabView = tabManager.findTabView(tabId);
		// The URL is recorded even when the tab's view cannot be found.
		this.tabManager.setTabUrl(tabId, url);
		if (tabView == null) {
			return;
		}
		TextView textView = TextView.class.cast(tabView.findViewWithTag("title_view"));
		String currentText = textView.getText().toString();

		if (error) {
			// An error with no title only replaces the loading placeholder, e.g. the loading text
			// becomes the no-title string, while any real title already shown is kept.
			if (title == null || "".equals(title)) {
				// エラー
				if (!getResources().getString(R.string.tab_loading).equals(currentText)) {
					return;
				}

				title = getResources().getString(R.string.tab_no_title);
			} else if ("403 Forbidden".equals(title)) {
			}
			else {
				return;
			}
			textView.setText(title);
		} else {
			// An unchanged title is skipped, and an empty or null one keeps the current text.
			if (currentText != null && currentText.equals(title)) {
				return;
			}
			if (title == null || "".equals(title)) {
				return;
			}

			textView.setText(title);
		}
	}
}
