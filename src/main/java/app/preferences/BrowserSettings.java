/*
 * Keeps browser options in the default SharedPreferences as a process-wide singleton and pushes
 * them into a WebView's `WebSettings`. `initialize(context)` must run before anything else,
 * because `prefs` and `context` stay null until then. `applyWebSettings` sets fixed WebView
 * options, caches the app-cache path, and then calls `applyPreferences` with `allowJavaScript`
 * false, so JavaScript stays off on that path whatever the stored preference says. Text size and
 * zoom level are stored as entries of string-array resources and mapped to WebView values by their
 * index.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;

import app.feature.FeatureChecker;
import app.links.AppLog;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * ブラウザ設定クラス。<p/>
 * アプリ設定情報を保持し、WebSettings に適用する。
 */
public class BrowserSettings  {

    /**
     * Null until `initialize` receives a non-null context.
     */
    private SharedPreferences prefs;
    /**
     * 現在のコンテキスト
     */
    private Context context;
    /**
     * Computed on the first `applyWebSettings` call and reused by later calls.
     */
    private String appCachePath;

    private static BrowserSettings instance;

    /**
     * インスタンスを取得する（シングルトン）
     */
    public static BrowserSettings getInstance() {
        // Created lazily on the first call and then kept for the life of the process.
        if (instance == null) {
            instance = new BrowserSettings();
        }
        return instance;
    }

    /**
     * 初期化
     */
    public void initialize(Context context) {
        AppLog.logInfo("BrowserSettings", "initialize ---START---");
        // A null context only logs a warning and keeps whatever state an earlier call set.
        if (context == null) {
            AppLog.logWarn("BrowserSettings", "initialize : context is null!!");
        } else {
            this.context = context;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * ホームページのURLを設定する。
     * @param page ホームページのURL
     */
    public void setHomePage(final String page) {
        // `commit` writes synchronously, so the value is stored before the toast appears.
        prefs.edit().putString("home_page", page).commit();

        // API 31 and later get a different confirmation message.
        int id = !FilterUtils.isApi31OrLater() ? R.string.set_home_complete : R.string.set_home_complete_android12plus;

        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    /**
     * ホームページの URL を取得する
     *
     * @return ホームページの URL
     */
    public String getHomePage() {
        // This default is returned until a home page has been saved.
        return prefs.getString("home_page", "http://www.google.co.jp");
    }

    /**
     * JavaScript 設定値を取得する。
     * @return JavaScript 設定可否
     */
    public boolean isJavascriptEnabled() {
        return prefs.getBoolean("javascript", true);
    }

    /**
     * 一般 ピクト表示設定値を取得する。
     * @return ピクト表示設定可否
     */
    public boolean isShowPictArea() {
        return prefs.getBoolean("show_pict_area", true);
    }

    /**
     * WebViewの設定を行う
     *
     * @param settings
     */
    public void applyWebSettings(WebSettings settings) {
        // CookieSyncManagerの初期化
        CookieSyncManager.createInstance(context);

        // ファイルアクセス許可
        settings.setAllowFileAccess(true);
        // 初期フォーカス許可
        settings.setNeedInitialFocus(true);
        // アプリキャッシュ許可
        settings.setAppCacheEnabled(true);
        // アプリキャッシュ上限5MiB
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        // アプリキャッシュ保存ディレクトリ
        if (appCachePath == null) {
            // `getDir` creates the private directory if it does not exist yet. Its path is cached
            // so later WebViews skip the lookup.
            appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        }
        settings.setAppCachePath(appCachePath);
        // WebView のキャッシュモード
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 位置情報保存ディレクトリ
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // プラグインは必要時のみ有効にする
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // ズームコントロールの設定
        if (FilterUtils.isApi16OrLater()) {
            // On API 16 and later the built-in zoom controls are switched off entirely. On older
            // versions the else branch enables them and then uses reflection to clear the internal
            // field, so zoom gestures stay on while the buttons are hidden. If the reflection
            // fails, zoom controls are switched off instead.
            settings.setBuiltInZoomControls(false); // ズームコントロールボタンを出さずに拡大縮小を行う
        } else {
            settings.setBuiltInZoomControls(true);
            // リフレクションでズームコントロールボタンを非表示にする
            try {
                java.lang.reflect.Field field = settings.getClass().getDeclaredField("mBuiltInZoomControls");
                field.setAccessible(true);
                field.set(settings, false);
            } catch (Exception e1) {
                e1.printStackTrace();
                settings.setBuiltInZoomControls(false);
            }
        }
        // DOM Storage API を許可
        settings.setDomStorageEnabled(true);
        // 幅広設定
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, this makes a page load zoomed out to fit the screen
        // width.
        settings.setLoadWithOverviewMode(true);
        // デフォルト文字エンコーディングをUTF-8に
        settings.setDefaultTextEncodingName("UTF-8");

        // WebViewに対する設定を適用する
        applyPreferences(settings, false);
    }

    /**
     * WebViewの設定をPreferencesから読み取り、WebViewに適用する
     *
     * @param settings WebViewのWebSettingsクラスのオブジェクト
     * @param allowJavaScript false=JavaScriptを強制無効
     */
    public void applyPreferences(WebSettings settings, boolean allowJavaScript) {
        // Cookie
        CookieManager.getInstance().setAcceptCookie(prefs.getBoolean("cookie", true));
        // Geolocation
        settings.setGeolocationEnabled(prefs.getBoolean("location", true));
        // JavaScript
        settings.setJavaScriptEnabled(allowJavaScript && prefs.getBoolean("javascript", true));
        // 文字サイズ
        final String[] textSizeVals = context.getResources().getStringArray(R.array.text_size_value);
        // Compares against indexes 0 to 4, so the value array needs at least five entries. For
        // example, a stored value equal to textSizeVals[3] gives `setTextZoom(150)`. A value
        // matching none of them keeps the starting 100.
        final String textSize = prefs.getString("text_size", textSizeVals[2]); // default is medium(100%)
        int scale = 100;

        if(textSize.equals(textSizeVals[0])) {
            scale = 15;
        } else if(textSize.equals(textSizeVals[1])) {
            scale = 50;
        } else if(textSize.equals(textSizeVals[2])) {
            scale = 100;
        } else if(textSize.equals(textSizeVals[3])) {
            scale = 150;
        } else if(textSize.equals(textSizeVals[4])) {
            scale = 200;
        }
        settings.setTextZoom(scale);

        final String[] zoomScaleValues = context.getResources().getStringArray(R.array.zoom_scale_value);
        // The unset default is index 1 (MEDIUM). A stored value that matches none of the three
        // entries also falls back to MEDIUM.
        final String zoomScale = prefs.getString("zoom_scale", zoomScaleValues[1]); // default is medium
        if(zoomScale.equals(zoomScaleValues[0])){
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if(zoomScale.equals(zoomScaleValues[1])){
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if(zoomScale.equals(zoomScaleValues[2])){
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }

    /**
     * 機能フラグ値を取得する
     * @return 機能フラグに対する設定値
     */
    public boolean isFeatureEnabled() {
        // A new checker is built on every call, using the context stored by `initialize`.
        FeatureChecker featureAccess = new FeatureChecker(context);
        return featureAccess.isEnabled();
    }
}
