/*
 * Builds the browser's address bar: the constructor inflates the bar layout into this vertical
 * LinearLayout and keeps references to its buttons, progress bar and URL editor. Callers push page
 * state in through setUrl, setLoading and setProgress, and route button clicks to handleClick,
 * which tells the buttons apart by identity. The loading flag set by setLoading decides whether a
 * refresh click stops or reloads the page. attachActivity must run before a menu click is handled,
 * because it creates the menu dialog that handleClick updates.
 */
package jp.co.telvezo.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.links.AlertDialogBuilder;
import app.menu.BrowserMenuDialog;
import app.menu.BrowserTab;
import app.menu.BrowserUiListener;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * アドレスバーのView
 */
public class AddressbarView extends LinearLayout {

    /**
     * handleClick casts this context to Activity to show the page-info dialog, so the view is
     * expected to be created with an Activity context.
     */
    private Context context;

    /**
     * Stays null until attachActivity runs, and the menu branch of handleClick calls updateButtons
     * on it.
     */
    BrowserMenuDialog menuDialog = null;

    private boolean loading = false;
    private ImageButton refreshButton;
    private ImageButton menuButton;
    private ImageButton goButton;
    private ProgressBar progressBar;
    private UrlInputView urlInput;
    private ImageButton pageInfoButton;
    BrowserTab tab;
    /**
     * Null until attachActivity; while null, a menu click skips the status-bar handling but still
     * updates the menu buttons.
     */
    private Activity activity;

    public AddressbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Applies the same padding to the top and bottom and none to the sides.
        setPadding(0,
                (int) context.getResources().getDimension(R.dimen.addressbar_padding),
                0,
                (int) context.getResources().getDimension(R.dimen.addressbar_padding));

        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.addressbar_background));
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so every findViewById below
        // searches the bar's own children.
        View v = factory.inflate(R.layout.addressbar, this, true);
        pageInfoButton = v.findViewById(R.id.address_bar_pageinfo);
        ImageView favicon = v.findViewById(R.id.address_bar_favicon);
        progressBar = v.findViewById(R.id.progress_bar);
        // Treats progress as a percentage; setProgress hides the bar once progress reaches this
        // maximum.
        progressBar.setMax(100);
        refreshButton = v.findViewById(R.id.address_bar_refresh);
        menuButton = v.findViewById(R.id.address_bar_menu);
        goButton = v.findViewById(R.id.address_bar_go);
        urlInput = v.findViewById(R.id.address_bar_urleditor);
        urlInput.setAddressbarView(this);
        // The URI variation lets the keyboard offer URL-friendly keys.
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlInput.setOnFocusChangeListener(new AddressbarFocusListener(this));
    }

    /**
     * Views other than the four stored buttons fall through every branch and do nothing; the
     * refresh and menu branches use webView directly, so callers pass the current page's WebView.
     */
    public void handleClick(View v, WebView webView) {
        if (v == pageInfoButton) {
            if(webView != null) {
                Activity activity = (Activity) context;
                // No dialog is built once the activity is finishing.
                if(!activity.isFinishing()) {
                    Resources resources = getResources();
                    AlertDialog.Builder builder = new AlertDialogBuilder(context);
                    builder.setTitle(resources.getString(R.string.pageinfo));

                    builder.setPositiveButton(resources.getString(R.string.ok), null);

                    LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View pageInfoView = factory.inflate(R.layout.dialog_page_info, null);
                    TextView titleText = pageInfoView.findViewById(R.id.title);
                    String title = webView.getTitle();
                    // A null title is shown as empty text.
                    titleText.setText((title == null || title.isEmpty()) ? "" : title);

                    TextView urlText = pageInfoView.findViewById(R.id.url);
                    String url = webView.getUrl();
                    urlText.setText((url == null || url.isEmpty()) ? "" : url);

                    builder.setView(pageInfoView);
                    Dialog dialog = builder.create();
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        } else if (v == refreshButton) {
            // After setLoading(true) the button shows the stop icon, and a click calls
            // stopLoading; otherwise a click reloads the page.
            if (loading) {
                webView.stopLoading();
            } else {
                webView.reload();
            }
        } else if (v == goButton) {
            // Submits whatever is currently typed in the editor.
            urlInput.submitUrl(urlInput.getText().toString(), 3, null);
        } else if (v == menuButton) {

            // Focus is cleared and then requested again on the tab, which moves focus to the tab.
            this.tab = (BrowserTab) webView;
            this.tab.clearFocus();
            this.tab.requestFocus();

            if (activity != null) {
                // On R and later the status bars are shown through this view's insets controller;
                // on older versions the fullscreen flag is cleared on the window of the activity's
                // parent, which is cast to BrowserTabGroup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final WindowInsetsController windowInsetsController = getWindowInsetsController();
                    if (windowInsetsController != null) {
                        // Shows the status bar.
                        windowInsetsController.show(WindowInsets.Type.statusBars());
                    }
                } else {
                    BrowserTabGroup group = (BrowserTabGroup) activity.getParent();
                    group.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            if(activity == null || !activity.isFinishing()) {
                menuDialog.updateButtons(this.tab);
            }
        }
    }

    public void setUrl(final String aUrl) {
        // A null URL leaves both the editor text and the icon unchanged.
        if (aUrl != null) {
            urlInput.setText(aUrl);
            if (aUrl.startsWith("https://")) {
                pageInfoButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ssl));
            } else {
                pageInfoButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_pageinfo));
            }
        }
    }

    /**
     * ローディング中の実行状態を変更する
     * @param loading ローディング中 = true
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        // The icon follows the flag, so the button shows stop while loading and refresh otherwise.
        refreshButton.setImageResource(loading ? R.drawable.ic_action_stop : R.drawable.ic_action_refresh);
        refreshButton.invalidate();
    }

    public String getUrl() {
        // Returns the editor's current text, which can differ from the loaded page while the user
        // is typing.
        SpannableStringBuilder s = (SpannableStringBuilder) urlInput.getText();
        return s.toString();
    }

    public UrlInputView getUrlInput() {
        return this.urlInput;
    }

    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        // With the maximum of 100, a progress of 40 keeps the bar visible and a progress of 100
        // hides it.
        if(progress < this.progressBar.getMax()) {
            this.progressBar.setVisibility(VISIBLE);
        } else {
            this.progressBar.setVisibility(GONE);
        }

    }

    public void setEditorActionListener(TextView.OnEditorActionListener aListener) {
        this.urlInput.setOnEditorActionListener(aListener);
    }

    public void setClickListener(OnClickListener l) {
        // The same listener receives clicks from all four buttons, so it has to tell them apart,
        // as handleClick does.
        pageInfoButton.setOnClickListener(l);
        refreshButton.setOnClickListener(l);
        menuButton.setOnClickListener(l);
        goButton.setOnClickListener(l);
    }

    public void attachActivity(Activity aActivity) {
        this.activity = aActivity;
        // Each call creates a new menu dialog, replacing any earlier one.
        menuDialog = new BrowserMenuDialog(aActivity);
        menuDialog.setupView(new AddressbarClickListener(this, aActivity));
    }

    public void setUiListener(BrowserUiListener listener) {
        this.urlInput.setUiListener(listener);
    }

    /** The view shown while a page is viewed: the refresh button. */
    static View getRefreshButton(AddressbarView addressbar) {
        // Being static and package-private, this hands the button to code in the same package
        // without a public getter.
        return addressbar.refreshButton;
    }

    /** The view shown while the URL is edited: the go button. */
    static View getGoButton(AddressbarView addressbar) {
        return addressbar.goButton;
    }
}
