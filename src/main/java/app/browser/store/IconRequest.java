package app.browser.store;

import android.content.Context;

/**
 * Web ページのアイコン (favicon) の保存先。WebIconStore が実装する。
 */
public interface IconRequest {
    void attach(Context context);

    void release();

    /**
     * The icon comes back through iconListener, not as a return value.
     */
    void loadIcon(String webPage, WebIconListener iconListener);

    void clearIcons();
}
