/*
 * Connects WebView callbacks to the owning BrowserActivity through its static accessors. Load
 * progress goes to the full-screen bar, the address bar and the activity. Favicons go to the tab
 * group and, on newer platforms, to storage. Geolocation requests are answered through a dialog,
 * and full-screen custom views are moved into the tab group's main layout. The context must be a
 * BrowserActivity, because onReceivedIcon casts it. Both onReceivedIcon and the first
 * getVideoLoadingProgressView call use it, so they must run before clearContext.
 */
package jp.co.telvezo.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.browser.store.WebIconStore;
import app.links.AlertDialogBuilder;
import app.links.FaviconSaveTask;
import app.util.FilterUtils;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;
import jp.co.telvezo.browser.view.BrowserTabGroup;

class BrowserChromeClient extends WebChromeClient {
    final BrowserActivity activity;
    private Context context = null;
    private View videoProgressView = null;

    public BrowserChromeClient(BrowserActivity activity, Context ctx) {
        this.activity = activity;
        this.context = ctx;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once with no parent and reused on every later call, so every video loading
        // indicator shares one view.
        if (this.videoProgressView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.videoProgressView = inflater.inflate(R.layout.progressbar_video, null);
        }

        return this.videoProgressView;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        // The quota is always set to 5 * 1024 * 1024 bytes (5 MiB), whatever estimatedSize asks
        // for.
        quotaUpdater.updateQuota(5242880L);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // A finishing activity has no usable window for a dialog, so the request is denied at
        // once. The callback still gets an answer.
        if (this.activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialogBuilder(this.activity);
        // The dialog shows only the requesting origin as its message.
        builder.setMessage(origin);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Grants access for this request only; retain is false, so the choice is not
                // remembered for the origin.
                callback.invoke(origin, true, false);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        // Dismissing with back counts as a denial, so the callback is answered on every exit path.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.invoke(origin, false, false);
            }
        });
        builder.show();
    }

    @Override
    public void onHideCustomView() {
        // The guard makes a repeated hide request a no-op when no custom view is showing.
        if (BrowserActivity.isInCustomView(this.activity)) {
            BrowserActivity.exitCustomView(this.activity);
        }

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The full-screen bar may not exist. It hides once progress reaches its max, for example
        // 100 of 100, and shows for any lower value.
        if (BrowserActivity.getFullScreenProgress(this.activity) != null) {
            BrowserActivity.getFullScreenProgress(this.activity).setProgress(newProgress);
            if (newProgress >= BrowserActivity.getFullScreenProgress(this.activity).getMax()) {
                BrowserActivity.getFullScreenProgress(this.activity).setVisibility(View.GONE);
            } else {
                BrowserActivity.getFullScreenProgress(this.activity).setVisibility(View.VISIBLE);
            }
        }

        if (((BrowserTabGroup) this.activity.getParent()).isCurrentTab(BrowserActivity.getPageId(this.activity))) {
            BrowserActivity.getAddressBar(this.activity).setProgress(newProgress);
        }

        BrowserActivity.setProgress(this.activity, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        ((BrowserTabGroup)((BrowserActivity)this.context).getParent()).setFavicon(view.getId(), icon);
        // The tab-group favicon is keyed by the WebView's id. Persisting happens only on API 18
        // and later, uses the address bar's URL rather than the view's, and is skipped when that
        // URL is null.
        if (FilterUtils.isApi18OrLater()) {
            String url = BrowserActivity.getAddressBar(this.activity).getUrl();
            if (url != null) {
                (new FaviconSaveTask(this.context.getContentResolver(), 1)).execute(icon, url);
                ((WebIconStore) WebIconStore.getInstance()).saveIcon(url, icon);
            }
        }

    }

    /**
     * This overload only delegates; all full-screen handling is in the two-argument version.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // The flag must be set first, because hideToolbar below reads it back.
        BrowserActivity.setInCustomView(this.activity, true);
        // The page WebView is hidden while the custom view takes over the screen.
        BrowserActivity.getWebView(this.activity).setVisibility(View.GONE);
        BrowserActivity.setCustomView(this.activity, view);
        // The container is taken from the tab group's main layout on first use and then kept.
        if (null == BrowserActivity.getFullScreenContainer(this.activity)) {
            BrowserActivity.setFullScreenContainer(this.activity, (LinearLayout)((BrowserTabGroup)this.activity.getParent()).getMainLayout());
        }

        // The custom view is shown centred vertically on a black background.
        BrowserActivity.getFullScreenContainer(this.activity).setBackgroundColor(this.activity.getResources().getColor(R.color.basic_black));
        BrowserActivity.getFullScreenContainer(this.activity).setGravity(Gravity.CENTER_VERTICAL);
        BrowserActivity.getFullScreenContainer(this.activity).addView(BrowserActivity.getCustomView(this.activity));
        // The callback is kept so the activity can tell WebView when the custom view is exited.
        BrowserActivity.setCustomViewCallback(this.activity, callback);
        // Hides the system bars for full-screen display.
        BrowserActivity.applySystemBars(this.activity, false);
        ((BrowserTabGroup)this.activity.getParent()).hideToolbar(BrowserActivity.isInCustomView(this.activity));
        BrowserActivity.getFullScreenButton(this.activity).setVisibility(View.GONE);
    }

    /**
     * Only the stored context is cleared; the context argument is ignored.
     */
    static void clearContext(BrowserChromeClient client, Context context) {
        client.context = null;
    }
}
