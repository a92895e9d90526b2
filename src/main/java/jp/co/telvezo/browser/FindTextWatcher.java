/*
 * Keeps the find query in step with the find-bar text. After every edit it stores the full text in
 * BrowserActivity and either starts an asynchronous search for all matches in the WebView or, for
 * empty text, clears the previous results through FindBarController.
 */
package jp.co.telvezo.browser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * テキスト入力に応じて変化する動作
 *
 */
class FindTextWatcher implements TextWatcher {
    
    /** 親オブジェクトへの参照 */
    final FindBarController owner;
    
    FindTextWatcher(FindBarController owner, BrowserActivity activity){
        this.owner = owner;
    }
    
    //=========
    // implements TextWatcher
    //=========
    
    @Override
    public void afterTextChanged(Editable text) {

        // The query is stored before searching, so the previous and next buttons step through
        // matches of the same text.
        BrowserActivity.setFindQuery(this.owner.activity, text.toString());

        if(!BrowserActivity.getFindQuery(this.owner.activity).isEmpty()) {
            // findAllAsync returns at once; match counts are delivered later through WebView's
            // find listener, if one is set.
            BrowserActivity.getWebView(this.owner.activity).findAllAsync(
                    BrowserActivity.getFindQuery(this.owner.activity));
        }
        else{

            FindBarController.clearFindResults(this.owner);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // #NOT_USED
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // #NOT_USED
    }
}
