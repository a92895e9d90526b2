/*
 * Activity that shows one browser tab as a child of the BrowserTabGroup parent and shares its
 * toolbar, address bar and window. onCreate builds the BrowserTab WebView, attaches the WebView
 * and chrome clients and a favicon store, sets up the find bar on API 16 and later, and loads the
 * intent's URL or the home page. The full-screen button is toggled through its view tag
 * ("enable"/"disable"), and every showing restarts a 3-second Timer whose FullScreenButtonHideTask
 * posts the hiding back to the UI thread. Helper classes in this package share its private state
 * through static accessors that take the activity. Lifecycle methods pause and resume the WebView
 * timers and tear everything down in onDestroy.
 */
package jp.co.telvezo.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

import app.browser.store.WebIconStore;
import app.links.PageShareActivity;
import app.links.UrlUtils;
import app.menu.BrowserEventListener;
import app.menu.BrowserTab;
import app.menu.BrowserUiListener;
import app.menu.TabManager;
import app.preferences.BrowserSettings;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.view.AddressbarView;
import jp.co.telvezo.browser.view.BrowserTabGroup;
import jp.co.telvezo.browser.view.BrowserWebViewClient;
import jp.co.telvezo.browser.view.UrlInputView;

/**
 * 実際にページを表示するActivity。
 */
public class BrowserActivity extends PageShareActivity implements BrowserEventListener, BrowserUiListener, View.OnClickListener, TextView.OnEditorActionListener {

    /** アドレスバー */
    private AddressbarView addressBar = null;
    /** WebView */
    private BrowserTab webView = null;
    /** WebView格納用コンテナ */
    private LinearLayout webViewContainer = null;
    /** フルスクリーン状態のコンテナ */
    private LinearLayout fullScreenContainer = null;
    /** フルスクリーン状態切り替え用ボタン */
    private ImageView fullScreenButton = null;
    /** フルスクリーンモードの状態で表示するプログレスバー */
    private ProgressBar fullScreenProgress = null;
    /** 読み込みの進行状況を格納 */
    private int progress = 100;
    /** ブラウザ用タブ */
    private LinkMessageHandler linkHandler = new LinkMessageHandler(this);
    /** カスタムView表示中か否かフラグ */
    private boolean inCustomView = false;
    /** WebChromeClient#onShowCustomViewに渡されるカスタムView */
    private View customView = null;
    /** カスタムView用のコールバック */
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    /** WebChromeClient */
    private BrowserChromeClient chromeClient = null;
    /**
     * WebView格納先のwrapper.
     */
    private RelativeLayout webViewWrapper = null;
    /**
     * ページID.
     */
    private int pageId = -1;

    //=========
    // findbar
    //=========
    private TextView findCountView;
    /**
     * Assigned only through setFindBar; openFindInPage dereferences it on API 16 and later.
     */
    private LinearLayout findBar;
    private EditText findInput;
    /**
     * Latest find-bar text, stored by FindTextWatcher; find next and previous do nothing while it
     * is null or empty.
     */
    private String findQuery;

    //=========
    // full screen
    //=========

    /** UIスレッドからハンドラを操作するための変数 */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /** フルスクリーンボタンを自動的に非表示にするための変数 */
    private Timer hideTimer = null;

    //=========
    // overridable method
    //=========

    /**
     * 戻るキーの処理を実装
     */
    @Override
    public void onBackPressed() {
        // A shown custom view takes priority: Back only asks the chrome client to hide it and does
        // not navigate.
        if(this.inCustomView) {
            this.chromeClient.onHideCustomView();
            return;
        }
        // When the tab has no history, the event goes to the parent tab-group activity, which
        // decides what Back does there.
        if (this.webView.canGoBack()) {
            // ページの戻る処理
            this.webView.goBack();
        } else {
            // 親Activityの戻るキーイベント
            getParent().onBackPressed();
        }
    }

    /**
     * View#onClickをoverrideする
     *
     * @param view クリックされたView
     */
    @Override
    public void onClick(View view) {
        // The button's tag is the only record of the full-screen state: "disable" means normal
        // layout and "enable" means full screen.
        if (view.equals(this.fullScreenButton)) {
            if (view.getTag().equals("disable")) {
                // フルスクリーンにする時の処理
                view.setTag("enable");
                ((ImageView) view).setImageDrawable(getResources()
                        .getDrawable(R.drawable.fullscreen_exit));
                // フルスクリーンのUIを設定する
                setFullScreenUi(true);
                // プログレスバーの準備をする
                this.fullScreenProgress = (ProgressBar) findViewById(R.id.full_screen_progress_bar);
                // Max 100 matches the 0 to 100 range used for page load progress.
                this.fullScreenProgress.setMax(100);
            } else {
                // フルスクリーンから非フルスクリーンにする時の処理
                ((ImageView) view).setImageDrawable(getResources()
                        .getDrawable(R.drawable.fullscreen));
                // フルスクリーンのUIを戻す
                setFullScreenUi(false);
                // プログレスバーを非表示にする
                this.fullScreenProgress.setVisibility(View.GONE);
                // Nulled so that getFullScreenProgress returns null outside full screen. The tag
                // is reset to "disable" only after setFullScreenUi(false), because that method
                // restores the parent layout only while the tag still reads "enable".
                this.fullScreenProgress = null;
                // タグの状態を非フルスクリーンに戻す
                view.setTag("disable");
            }
            // フルスクリーンボタンを表示する
            showFullScreenButtonTemporarily();
            // Returns so that a full-screen button click is not also forwarded to the address bar.
            return;
        }
        // タッチした際にカーソルキーでの操作を可能にする（カーソルキーのフォーカスを取得）
        if (view.equals(this.webView)) {
            // Tapping the page moves focus from the address bar to the WebView, so arrow keys act
            // on the page.
            addressBar.clearFocus();
            this.webView.requestFocus();
        }
        // アドレスバーへクリックを通知
        if (null == this.webView){
            // webView is null once destroyWebView has run.
            return;
        }
        // Every other click, including those from views that bindAddressBar registered, is handed
        // to the address bar with the current WebView.
        this.addressBar.handleClick(view, this.webView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 初期レイアウトの設定
        setContentView(R.layout.activity_browser);
        // ページIDの設定
        Intent it = getIntent();
        // Defaults to -1 when the intent lacks "pageID"; updateTabState passes it to isCurrentTab.
        this.pageId = it.getIntExtra("pageID", -1);
        // フルスクリーンモード用のボタン設定
        this.fullScreenButton = (ImageView) findViewById(R.id.full_screen_mode);
        // Every activity starts in the normal, non-full-screen state.
        this.fullScreenButton.setTag("disable");
        // リスナーをセットする
        this.fullScreenButton.setOnClickListener(this);

        // フルスクリーンボタンを一時表示
        showFullScreenButtonTemporarily();
        // アドレスバーの設定
        bindAddressBar();
        // ハードウェアアクセラレーションを有効にする
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // WebViewの設定
        this.webViewContainer = (LinearLayout)findViewById(R.id.webview_container);
        this.webViewWrapper = (RelativeLayout)findViewById(R.id.webview_wrapper);
        // The activity creates and owns its single BrowserTab; destroyWebView releases it.
        this.webView = new BrowserTab(this);
        // WebSettingsの初期設定
        BrowserSettings.getInstance().applyWebSettings(this.webView.getSettings());
        // wrapperの幅設定に映るようにlayout設定
        this.webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f));
        this.webView.setTag("web_view");
        // The WebView's id is the parent's current tab id at the moment this activity is created.
        this.webView.setId(((BrowserTabGroup)getParent()).getCurrentTabId());
        // WebViewClientの設定
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(this, this.webView);
        // The WebView client reports page events back to this activity through
        // BrowserEventListener.
        webViewClient.setEventListener(this);
        this.webView.setWebViewClient(webViewClient);
        // Kept in a field because onBackPressed, onPause and destroyWebView all use the same
        // client.
        this.chromeClient = new BrowserChromeClient(this, this);
        this.webView.setWebChromeClient(this.chromeClient);
        // API 18 and later use WebIconStore, and older versions open the platform WebIconDatabase
        // in the private "icons" directory. onDestroy closes whichever store this branch opened.
        if (FilterUtils.isApi18OrLater()) {
            // Favicon取得に使うため、初期化する
            WebIconStore.getInstance().attach(getApplicationContext());
        } else {
            // Favicon取得に使うため、初期化する
            WebIconDatabase wid = WebIconDatabase.getInstance();
            String path = this.getDir("icons", Context.MODE_PRIVATE).getPath();
            wid.open(path);
        }
        // コンテキストメニューの設定
        registerForContextMenu(this.webView);
        // WebViewを画面に追加する
        this.webViewWrapper.addView(this.webView);
        this.webView.requestFocus();
        this.webView.setOnClickListener(this);

        // findbar 準備
        if (FilterUtils.isApi16OrLater()) {
            // The instance is not stored; its constructor is given this activity.
            new FindBarController(this);
        }
        // 渡されたURLがあればWebViewを開く、なければ初期ページ
        String url = null;
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            url = null;
        } else {
            // Missing extras, or a missing "web_url" key, leave url null, and the home page
            // setting is used instead.
            url = extras.getString("web_url");
        }
        if (url == null) {
            // 設定の初期ページを開く
            url = BrowserSettings.getInstance().getHomePage();
        }
        this.webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        // Any custom view is closed through the chrome client before the activity pauses.
        if (this.inCustomView) {
            this.chromeClient.onHideCustomView();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebSettingsの設定
        WebView usedWebView = TabManager.getInstance().getCurrentWebView();
        // Settings go to the WebView from TabManager if it has one, but the tab mode always
        // comes from this activity's WebView.
        if (usedWebView == null){
            usedWebView = this.webView;
        }
        BrowserSettings.getInstance().applyPreferences(usedWebView.getSettings(), this.webView.isJavaScriptAllowed());
        // UIを復旧する
        setSystemBarsVisible(BrowserSettings.getInstance().isShowPictArea());
        // pauseTimers in onStop and resumeTimers here act on the timers of all WebViews in the
        // process, not just this tab.
        this.webView.resumeTimers();
    }

    /**
     * システムの表示領域の表示切替
     * @param show 表示切替の設定値
     */
    private void setSystemBarsVisible(boolean show) {
        final boolean isApi30OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (isApi30OrLater) {
            // The parent's window is the one changed, since this activity runs as a child of
            // BrowserTabGroup; a null window leaves the bars untouched.
            final Window window = ((BrowserTabGroup)getParent()).getWindow();
            if (window == null) {
                return;
            }
            final WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                if (!show) {
                    // With the status bar hidden, a swipe can still show it for a moment.
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    insetsController.hide(WindowInsets.Type.statusBars());
                } else {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            }
        } else if (!show) {
            ((BrowserTabGroup)getParent()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((BrowserTabGroup)getParent()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        this.webViewContainer.removeAllViews();
        // Cancelling stops a pending hide task from posting to a destroyed activity.
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
        }
        // The WebView is torn down before super.onDestroy.
        destroyWebView();
        super.onDestroy();
        if (FilterUtils.isApi18OrLater()) {
            // Releases the same favicon store that onCreate chose for this API level.
            WebIconStore.getInstance().release();
        } else {
            WebIconDatabase.getInstance().close();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // webView may already be null here if destroyWebView has run.
        if (this.webView != null) {
            this.webView.pauseTimers();
        }
    }

    /**
     * フルスクリーンボタンを一時的に表示する
     */
    public void showFullScreenButtonTemporarily() {
        // ボタンを一時的に表示
        this.fullScreenButton.setVisibility(View.VISIBLE);

        // ボタンを3秒後に閉じるタイマーをセットする
        if (this.hideTimer != null) {
            // Cancelling the previous timer restarts the countdown, so only the latest call's 3000
            // ms delay hides the button.
            this.hideTimer.cancel();
        }
        this.hideTimer = new Timer();
        // 3000 ms later FullScreenButtonHideTask posts the hide to the UI thread, because TimerTask
        // runs on a background thread.
        this.hideTimer.schedule(new FullScreenButtonHideTask(this), 3000);

        // In full screen the parent's toolbar is brought back together with the button.
        if("enable".equals(this.fullScreenButton.getTag())){
            ((BrowserTabGroup)getParent()).restoreToolbar();
        }
    }

    /**
     * フルスクリーン設定を変更する
     *
     * @param isFullScreen フルスクリーンの場合にtrueを設定
     */
    private void setFullScreenUi(boolean isFullScreen) {

        // Entering full screen moves the toolbar to the parent's sub frame. Leaving restores the
        // layout only if the tag still reads "enable".
        if (isFullScreen){
            ((BrowserTabGroup)getParent()).moveToolbarToSubFrame();
        } else {
            // フルスクリーン状態か否かチェック
            if("enable".equals(this.fullScreenButton.getTag())){
                ((BrowserTabGroup)getParent()).restoreLayout();
            }
        }
    }

    /**
     * アドレスバーを取得し、リスナーを設定する
     */
    private void bindAddressBar() {

        // The address bar belongs to the parent activity. Each call points its listeners at this
        // activity, and refreshAddressBar repeats this.
        this.addressBar = ((BrowserTabGroup)getParent()).getAddressbarView();
        this.addressBar.attachActivity(this);
        this.addressBar.setUiListener(this);
        this.addressBar.setClickListener(this);
        this.addressBar.setEditorActionListener(this);
    }


    //=========
    // helper methods
    //=========

    /**
     * カスタムViewの表示を終了する
     */
    static void exitCustomView(BrowserActivity outer) {
        // The flag is cleared first, so hideToolbar receives false. Then the system bars are shown
        // again if the setting asks for them, WebView is told the custom view is gone, and the
        // view is removed from fullScreenContainer. customViewCallback, customView and
        // fullScreenContainer must have been set through the static setters beforehand.
        outer.inCustomView = false;
        ((BrowserTabGroup) outer.getParent()).hideToolbar(outer.inCustomView);
        if (BrowserSettings.getInstance().isShowPictArea()) {
            outer.setSystemBarsVisible(true);
        }
        outer.customViewCallback.onCustomViewHidden();
        outer.webView.setVisibility(View.VISIBLE);
        outer.fullScreenContainer.setGravity(Gravity.NO_GRAVITY);
        outer.fullScreenContainer.removeView(outer.customView);
        outer.customView = null;
    }

    /**
     * Public because code outside this package reads the custom view state.
     */
    public static boolean isInCustomView(BrowserActivity outer) {

        return outer.inCustomView;
    }

    static void setInCustomView(BrowserActivity outer, boolean inCustomView) {

        outer.inCustomView = inCustomView;

    }

    static LinkMessageHandler getLinkHandler(BrowserActivity outer) {
        return outer.linkHandler;
    }

    static BrowserTab getWebView(BrowserActivity outer){

        return outer.webView;
    }

    static AddressbarView getAddressBar(BrowserActivity outer) {
        return outer.addressBar;
    }

    static void setProgress(BrowserActivity outer, int inProgress)
    {
        // Saved so that refreshAddressBar can push the last reported progress to the address bar.
        outer.progress = inProgress;
    }

    static View getCustomView(BrowserActivity outer) {
        return outer.customView;
    }

    static void setCustomViewCallback(BrowserActivity outer,
                                      WebChromeClient.CustomViewCallback currentCustomViewCallback) {
        outer.customViewCallback = currentCustomViewCallback;

    }

    static int getPageId(BrowserActivity outer) {
        return outer.pageId;
    }

    static void setCustomView(BrowserActivity outer, View custView) {
        outer.customView = custView;
    }

    static void setFullScreenContainer(BrowserActivity outer, LinearLayout container) {
        outer.fullScreenContainer = container;
    }

    static LinearLayout getFullScreenContainer(BrowserActivity outer) {
        return outer.fullScreenContainer;
    }

    static ProgressBar getFullScreenProgress(BrowserActivity outer) {
        return outer.fullScreenProgress;
    }

    static ImageView getFullScreenButton(BrowserActivity outer) {
        return outer.fullScreenButton;
    }

    static void setFindInput(BrowserActivity outer, EditText input){
        outer.findInput = input;
    }

    static EditText getFindInput(BrowserActivity outer){
        return  outer.findInput;
    }

    static void setFindQuery(BrowserActivity outer, String query){
        outer.findQuery = query;
    }

    static String getFindQuery(BrowserActivity outer){

        return  outer.findQuery;
    }

    static void setFindCountView(BrowserActivity outer, TextView countView){
        outer.findCountView = countView;
    }

    static TextView getFindCountView(BrowserActivity outer){

        return  outer.findCountView;
    }

    static void setFindBar(BrowserActivity outer, LinearLayout findBar){
        outer.findBar = findBar;
    }

    static LinearLayout getFindBar(BrowserActivity outer){

        return  outer.findBar;
    }

    static Handler getUiHandler(BrowserActivity outer){

        // The handler is bound to the main looper, so runnables posted from the Timer thread run
        // on the UI thread.
        return  outer.uiHandler;
    }

    static void applySystemBars(BrowserActivity outer, boolean isShow) {
    	
    	outer.setSystemBarsVisible(isShow);
    }

    //=========
    // public methods
    //=========

    public void setAddressBarUrl(String url) {
        // Calls made before bindAddressBar has run are ignored.
        if (this.addressBar == null){
            return;
        }
        this.addressBar.setUrl(url);
    }

    public void resumeTimers() {
        if (this.webView == null){
            return;
        }
        this.webView.resumeTimers();
    }


    public void updateTabState(String url, boolean loading) {
        // 対象タブがカレントタブの場合のみアドレスバーを更新する。
        if(((BrowserTabGroup)getParent()).isCurrentTab(this.pageId)) {
            // Only the current tab updates the shared address bar. The URL is written only while
            // loading; a false call only updates the loading state.
            this.addressBar.setLoading(loading);
            if (loading) {
                this.addressBar.setUrl(url);
            }
        }
    }

    public void applyWebSettings() {
        // WebSettingsの設定
        BrowserSettings.getInstance().applyPreferences(this.webView.getSettings(), this.webView.isJavaScriptAllowed());
    }

    public void reapplySystemBars() {
        setSystemBarsVisible(BrowserSettings.getInstance().isShowPictArea());
    }

    public void refreshAddressBar() {
        bindAddressBar();
        this.addressBar.setUrl(this.webView.getUrl());
        // progress starts at 100, so a tab that never reported progress shows as fully loaded.
        this.addressBar.setProgress(this.progress);
        this.addressBar.invalidate();
    }

    public void loadUrlFromSearch(String url, String title, String uuid) {
        // 入力されたURLを正規化して開く
        String normalizedUrl = app.links.UrlUtils.normalizeUrl(url);
        // Input that normalizeUrl rejects, such as null, spaced non-URL text or text that is not a
        // web URL, is dropped without any load.
        if(normalizedUrl != null) {
            this.webView.loadUrl(normalizedUrl);
        }
    }

    public void setAddressText(String urlText) {
        // アドレスバーのテキスト設定
        this.addressBar.setUrl(urlText);
        // A null text skips placing the cursor at the end.
        if (urlText != null) {
            // アドレスバーのカーソルを末尾に移動
            this.addressBar.getUrlInput().setSelection(urlText.length());
        }
    }

    public void openFindInPage(String text) {

        // API 16 and later show the in-layout find bar; older versions use WebView's own find
        // dialog with the given text.
        if (FilterUtils.isApi16OrLater()) {
            this.findBar.setVisibility(View.VISIBLE);
        }
        else{
            this.webView.showFindDialog(text, true);
        }
    }

    public void destroyWebView() {
        // The WebView is paused, cleared and detached from both clients and its wrapper before
        // destroy(). After that the chrome client's context is cleared and the context menu and
        // click listener are unregistered.
        if (this.webView != null) {
            this.webView.onPause();
            this.webView.pauseTimers();
            this.webView.clearCache(true);
            this.webView.clearView();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webViewWrapper.removeAllViews();
            this.webView.removeAllViews();
            this.webView.destroy();
            BrowserChromeClient.clearContext(this.chromeClient, null);
            unregisterForContextMenu(this.webView);
            this.webView.setOnClickListener(null);
        }
        // Set to null even when it already was; resumeTimers, onStop and onClick check for null.
        this.webView = null;
    }

    /**
     * Unlike the button click, this changes only the tag, the icon and the progress bar reference.
     * It neither calls setFullScreenUi nor shows or resets the progress bar.
     */
    public void setFullScreenMode(boolean isFullScreen) {
        if (isFullScreen) {
            // フルスクリーンにする時の処理
            this.fullScreenButton.setTag("enable");
            this.fullScreenButton.setImageDrawable(getResources()
                    .getDrawable(R.drawable.fullscreen_exit));
            // プログレスバーの準備をする
            this.fullScreenProgress = (ProgressBar)findViewById(R.id.full_screen_progress_bar);
        }
        else{
            // 非フルスクリーンにする時の処理
            this.fullScreenButton.setTag("disable");
            this.fullScreenButton
                    .setImageDrawable(getResources().getDrawable(R.drawable.fullscreen));
        }
    }

    //=========
    // implements OnEditorActionListener
    //=========

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // アドレスバーで確定が押された際に強制的に入力確定処理を呼び出す
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // Only IME_ACTION_GO triggers submission; other editor actions fall through.
            final UrlInputView urlInput = this.addressBar.getUrlInput();
            // Sends the address bar text through submitUrl with mode 3; false lets the default
            // IME handling go on.
            urlInput.submitUrl(urlInput.getText().toString(), 3, null);
        }
        // Returning false leaves the event to the default editor handling.
        return false;
    }

    //=========
    // context menu
    //=========

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                // Only request codes 100 and 101 carry a URL in "act4_rslt_url"; a missing URL
                // does nothing.
                if (100 == requestCode || 101 == requestCode) {
                    int targetWebView = data.getIntExtra("act4_rslt_tab", 0);
                    String url = data.getStringExtra("act4_rslt_url");
                    if (url == null) {
                        break;
                    }
                    // A tab value of 0, also the default when the extra is missing, loads in this
                    // tab; any other value opens a new tab in the parent.
                    if (targetWebView == 0) {
                        this.webView.loadUrl(url);
                    }
                    else {
                        // 0以外は新規タブを開いてURLへ遷移させる
                        ((BrowserTabGroup)getParent()).openNewTab(url);
                    }
                }
                break;
            default:
                // 何もしない
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // HitTestResultからメニューの種類を決める
        if (! (v instanceof WebView)) {
            return;
        }
        final WebView webView = (WebView)v;
        final WebView.HitTestResult result = webView.getHitTestResult();
        // Without a hit result no menu is built.
        if (result == null) {
            return;
        }
        final int type = result.getType();

        // EDIT_TEXT_TYPE(9)の場合はメニューを出さない
        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            // Text fields get no menu, so the system editing menu is left alone.
            return;
        }

        android.view.MenuInflater inflater = getMenuInflater();
        // One menu resource holds every group, and the setGroupVisible calls below show only those
        // that fit the hit type.
        inflater.inflate(R.menu.browsercontext, menu);

        // ヒットしたデータ
        String extra = result.getExtra();

        // メニューグループの設定
        menu.setGroupVisible(R.id.IMAGE_MENU,
                (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE));

        // Link items show for text links and for images inside links.
        menu.setGroupVisible(R.id.ANCHOR_MENU,
                ((type == WebView.HitTestResult.SRC_ANCHOR_TYPE)
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE));

        // タグ上のテキスト、リンクテキストを範囲選択、コピーする。
        final boolean selectTextVisible =
                ( (type == WebView.HitTestResult.SRC_ANCHOR_TYPE)            /* aタグ内の文字列 */
                ||(type == WebView.HitTestResult.PHONE_TYPE)                /* tel: */
                ||(type == WebView.HitTestResult.GEO_TYPE)                    /* geo:0,0? */
                ||(type == WebView.HitTestResult.EMAIL_TYPE));                /* mailto: */
        // Select-text items show for link text, phone numbers, map addresses and email addresses.
        menu.setGroupVisible(R.id.SELECT_TEXT_MENU, selectTextVisible);
        // 範囲選択はリンク、電話番号、住所、メールアドレス限定なので、このタイミングでセットする。
        if (selectTextVisible){
            // The integer chooses the action inside ContextMenuItemListener; here 6 goes with the
            // select-text item.
            menu.findItem(R.id.select_text_menu_id).setOnMenuItemClickListener(
                    new ContextMenuItemListener(this, 6, webView));
        }

        // The header shows the hit's extra, such as the link URL or the image source.
        menu.setHeaderTitle(extra);

        // リンクのメニュー設定（画像のみの場合は不要）
        if (type != WebView.HitTestResult.IMAGE_TYPE) {
            if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE
                    && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Phone, geo and email hits return here, so the image and download items below are
                // only wired for images and links.
                return;
            }

            // 新規タブ使用可能な場合だけ表示
            boolean canOpenNewTab = TabManager.getInstance().canAddTab();
            MenuItem openNewTabMenu = menu.findItem(R.id.open_newtab_context_menu_id);
            // When TabManager allows no more tabs, the new-tab item is hidden and disabled.
            openNewTabMenu.setVisible(canOpenNewTab);
            if (canOpenNewTab){
                openNewTabMenu.setOnMenuItemClickListener(new ContextMenuItemListener(this,
                        1, webView));
            } else {
                openNewTabMenu.setEnabled(false);
            }

            menu.findItem(R.id.copy_link_context_menu_id).setOnMenuItemClickListener(new ContextMenuItemListener(this,
                    2, webView));

            menu.findItem(R.id.share_link_context_menu_id).setOnMenuItemClickListener(new ContextMenuItemListener(this,
                    3, webView));

            menu.findItem(R.id.bookmark_link_context_menu_id).setOnMenuItemClickListener(new ContextMenuItemListener(this,
                    4, webView));

            // Downloading a link is offered only for http and https URLs; any other scheme leaves
            // the item disabled.
            if (extra.startsWith("http://") || extra.startsWith("https://")) {
                menu.findItem(R.id.download_link_context_menu_id).setOnMenuItemClickListener(new ContextMenuItemListener(this,
                        5, webView));
            }
            else {
                menu.findItem(R.id.download_link_context_menu_id).setEnabled(false);
            }
        }

        // ContextMenuAction gets the hit's extra and an action code: 1 for view image and 0 for
        // download below.
        menu.findItem(R.id.view_image_context_menu_id).setOnMenuItemClickListener(new ContextMenuAction(
                this, extra, 1));

        if (!extra.startsWith("http://") && !extra.startsWith("https://")) {
            // Non-http(s) sources, such as a data: URI, disable the item, though its listener is
            // still attached.
            menu.findItem(R.id.download_context_menu_id).setEnabled(false);
        }
        menu.findItem(R.id.download_context_menu_id).setOnMenuItemClickListener(new ContextMenuAction(
                this, extra, 0));
    }
}
