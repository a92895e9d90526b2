/*
 * Listener handed to BrowserTabGroup while its toolbar is hidden. When the parent reports that the
 * toolbar move has finished, it hides the full-screen button.
 */
package jp.co.telvezo.browser;

import android.view.View;

import app.menu.ViewHideListener;

/**
 * BrowserTabGroupイベント通知用コールバック
 *
 */
class FullScreenButtonHideCallback implements ViewHideListener{

    /** フルスクリーンボタン終了処理への参照 */
    final FullScreenButtonHideRunnable owner;
    
    FullScreenButtonHideCallback(FullScreenButtonHideRunnable owner){

        this.owner = owner;
    }

    //=========
    // implements ViewHideListener
    //=========

    /**
     * ツールバーの移動終了後のコールバック<br/>
     * フルスクリーンボタンを非表示にする.
     */
    @Override
    public void onComplete() {

        // The chain runs runnable, then task, then activity, which is how this callback reaches
        // the button.
        BrowserActivity.getFullScreenButton(this.owner.owner.activity).setVisibility(View.GONE);
    }
}
