/*
 * Sets up the in-page find bar and reports match counts. The constructor looks up the bar's views,
 * stores them in the activity and attaches the close, previous, next and text listeners. It also
 * registers itself with the WebView, so search results arrive in onFindResultReceived.
 * clearFindResults resets the count view and removes highlighted matches.
 */
package jp.co.telvezo.browser;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
class FindBarController implements WebView.FindListener {
    final BrowserActivity activity;

    /**
     * Empties and hides the count label and removes the WebView's match highlighting.
     */
    static void clearFindResults(FindBarController controller) {
        BrowserActivity.getFindCountView(controller.activity).setText("");
        BrowserActivity.getFindCountView(controller.activity).setVisibility(View.GONE);
        BrowserActivity.getWebView(controller.activity).clearMatches();
    }

    FindBarController(BrowserActivity activity) {
        this.activity = activity;
        BrowserActivity.getWebView(activity).setFindListener(this);
        // The bar must be stored first, because every later lookup finds its child views through
        // getFindBar.
        BrowserActivity.setFindBar(activity, (LinearLayout) activity.findViewById(R.id.find_layout));
        ((ImageButton) BrowserActivity.getFindBar(activity).findViewById(R.id.search_close)).setOnClickListener(new FindBarClickListener(this, activity, FindBarClickListener.CLOSE));
        BrowserActivity.setFindInput(activity, (EditText) BrowserActivity.getFindBar(activity).findViewById(R.id.search_edit));
        BrowserActivity.getFindInput(activity).addTextChangedListener(new FindTextWatcher(this, activity));
        BrowserActivity.setFindCountView(activity, (TextView) BrowserActivity.getFindBar(activity).findViewById(R.id.search_count));
        ((ImageButton) BrowserActivity.getFindBar(activity).findViewById(R.id.search_back)).setOnClickListener(new FindBarClickListener(this, activity, FindBarClickListener.FIND_PREVIOUS));
        ((ImageButton) BrowserActivity.getFindBar(activity).findViewById(R.id.search_next)).setOnClickListener(new FindBarClickListener(this, activity, FindBarClickListener.FIND_FURTHER));
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        // Partial results are ignored; the label changes only when counting is done.
        if (isDoneCounting) {
            BrowserActivity.getFindCountView(activity).setVisibility(View.VISIBLE);
            if (numberOfMatches > 0) {
                // The ordinal is zero-based, so the second of five matches (ordinal 1) shows
                // "2/5".
                BrowserActivity.getFindCountView(activity).setText(activeMatchOrdinal + 1 + "/" + numberOfMatches);
            } else {
                // With no matches, the label shows the not-found text instead of a count.
                BrowserActivity.getFindCountView(activity).setText(activity.getResources().getString(R.string.notfound));
            }

        }
    }
}
