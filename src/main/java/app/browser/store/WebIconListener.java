package app.browser.store;

import android.graphics.Bitmap;

public interface WebIconListener {
    /**
     * アイコン取得結果を受け取るコールバック。
     * アイコンが無い場合は icon に null が渡される。
     */
    void onReceivedIcon(String url, Bitmap icon);
}
