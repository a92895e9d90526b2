/*
 * Timer task scheduled 3000 ms after showFullScreenButtonTemporarily. It runs on the Timer's own
 * thread, so it only posts a FullScreenButtonHideRunnable to the activity's main-thread handler.
 */
package jp.co.telvezo.browser;

import java.util.TimerTask;

/**
 * フルスクリーンボタンを閉じる処理.
 *
 */
class FullScreenButtonHideTask extends TimerTask{
    
    /** 対象Activity */
    final BrowserActivity activity;
    FullScreenButtonHideTask(BrowserActivity activity){
        
        this.activity = activity;
    }
    
    @Override
    public void run() {
        
        BrowserActivity.getUiHandler(this.activity).post(new FullScreenButtonHideRunnable(this));
    }
}
