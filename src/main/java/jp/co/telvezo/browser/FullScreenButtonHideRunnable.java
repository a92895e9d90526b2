/*
 * Runs on the UI thread after FullScreenButtonHideTask posts it. It hides the full-screen button
 * at once when the parent's toolbar is showing. Otherwise it registers a
 * FullScreenButtonHideCallback, so the button is hidden only after the toolbar move completes.
 */
package jp.co.telvezo.browser;

import android.view.View;

import jp.co.telvezo.browser.view.BrowserTabGroup;

/**
 * フルスクリーンボタンを閉じる処理.
 *
 */
class FullScreenButtonHideRunnable implements Runnable{
    
    /** 親オブジェクトへの参照 */
    final FullScreenButtonHideTask owner;
    FullScreenButtonHideRunnable(FullScreenButtonHideTask owner){
        
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // メインUI側を操作
        if (! ((BrowserTabGroup)this.owner.activity.getParent()).isToolbarHidden()){
            // With the toolbar visible nothing is moving, so the button can be hidden immediately.
            BrowserActivity.getFullScreenButton(this.owner.activity)
                    .setVisibility(View.GONE);
            return;
        }
        // ツールバーの移動が行われていた場合、
        // フルスクリーンボタンを非表示にする処理を実行するために、
        // 通知を使う.
        ((BrowserTabGroup)this.owner.activity.getParent()).setListener(new FullScreenButtonHideCallback(this));
    }
}
