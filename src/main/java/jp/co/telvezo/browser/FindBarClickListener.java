/*
 * Handles clicks on the find bar's close, previous and next buttons, choosing what to do from the
 * action code fixed at construction. Close empties the find input, clears results through
 * FindBarController and hides the bar. Previous and next call WebView.findNext backward or
 * forward, but only after FindTextWatcher has stored a non-empty query. All state is reached
 * through BrowserActivity's static accessors via owner.activity.
 */
package jp.co.telvezo.browser;

import android.view.View;

/**
 * 検索バーのボタン用クラス<br/>
 * 次(FIND_FURTHER)を押した時と
 * 前(FIND_PREVIOUS)を押した時で処理を分ける
 *
 */
class FindBarClickListener implements View.OnClickListener {

    //=========
    // static variable
    //=========

    /** 次を検索 */
    static final int FIND_FURTHER = 2;
    /** 前を検索 */
    static final int FIND_PREVIOUS = 1;
    /** 検索バーを閉じる */
    static final int CLOSE = 0;



    /** 動作モード */
    public final int action;
    /** 親オブジェクトへの参照 */
    final FindBarController owner;

    /**
     * Any action value other than 0 or 1 acts as find next through the default branch.
     */
    public FindBarClickListener(FindBarController owner, BrowserActivity activity, int action){

        // 0:close, 1:find previous, 2:find further
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        switch(this.action) {
            case CLOSE:
                // 検索バーを閉じる
                BrowserActivity.getFindInput(owner.activity).setText("");
                FindBarController.clearFindResults(this.owner);
                BrowserActivity.getFindBar(owner.activity).setVisibility(View.GONE);
                break;
            case FIND_PREVIOUS:
                // 前を検索
                if (BrowserActivity.getFindQuery(owner.activity) == null
                        || BrowserActivity.getFindQuery(owner.activity).isEmpty()) {
                    // Does nothing until a query has been typed, since findNext steps through the
                    // matches of the last findAllAsync search.
                    return;
                }
                // false steps backward to the previous match, and true in the other branch steps
                // forward.
                BrowserActivity.getWebView(owner.activity).findNext(false);
                break;
            case FIND_FURTHER:
            default:
                // 次を検索
                if (BrowserActivity.getFindQuery(owner.activity) == null
                        || BrowserActivity.getFindQuery(owner.activity).isEmpty()) {
                    return;
                }
                BrowserActivity.getWebView(owner.activity).findNext(true);
                break;
        }
    }
}
