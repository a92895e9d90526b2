package jp.co.telvezo.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import app.menu.BrowserUiListener;

/**
 * アドレスバーのURL入力欄
 */
public class UrlInputView extends EditText {

    private AddressbarView addressbarView = null;

    private BrowserUiListener uiListener = null;

    public UrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddressbarView(AddressbarView addressbarView) {
        this.addressbarView = addressbarView;
    }

    public void setUiListener(BrowserUiListener listener) {
        this.uiListener = listener;
    }

    /**
     * 入力されたテキストを開く。mode と extra は使わない
     */
    public void submitUrl(String text, int mode, String extra) {
        // setUiListener must be called first; text is passed unchanged, with null title and uuid.
        this.uiListener.loadUrlFromSearch(text, null, null);
    }
}
