/*
 * Checks a URL's category on a background thread and reports the outcome to a FilterCallback.
 * doInBackground returns a map whose status is ok, uncategorized, filter, error or cancel, and
 * whose param holds the URL or an error message. onPreExecute calls onStart before the work
 * starts, and onPostExecute passes the map to onResult. A cancelled task gets onCancelled instead
 * of onPostExecute.
 */
package urlfilter;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.browser.store.KeyValueStore;
import jp.co.telvezo.browser.service.SyncService;

public class FilterTask extends AsyncTask<String, Void, Object> {

    private FilterCallback callback = null;

    private Context context = null;

    public FilterTask(Context context, FilterCallback callback) {
        this.callback = callback;
        this.context  = context;
    }

    @Override
    protected Object doInBackground(String... params) {
        String url = params[0];

        Map result = new HashMap();
        result.put("status", "ok");
        result.put("param", url);

        // With category filtering switched off, the URL passes unchecked with status ok.
        if (!SyncService.isCategoryFilterEnabled(this.context)) {
            return result;
        }
        String [] mediaExtensions = {
                ".jpg", ".gif", ".ico", ".png", ".bmp", ".jpeg", ".tif", ".tiff", ".swf",
                ".wav", ".wmv", ".wma", ".mp3", ".mpg", ".mpeg", ".mp4",
                ".asx", ".asf", ".wax", ".wvx", ".mov"
        };

        boolean needsCategoryCheck = true;

        for (String suffix : mediaExtensions) {
            // The suffix match is case-sensitive and does not strip query strings: a.png skips the
            // check, but a.PNG and a.png?x=1 are still sent to the server.
            if (url.endsWith(suffix)) {
                needsCategoryCheck = false;
                break;
            }
        }

        if(needsCategoryCheck){
            try {
                CategoryClient client = CategoryClient.getInstance();
                List<String> categories = client.getCategories(url);

                if (categories == null || categories.isEmpty()) {
                    // カテゴリなし
                    result.put("status", "uncategorized");
                } else {
                    // 次の処理区分を設定 filter or ok
                    String stat = "ok";
                    // The status becomes filter when the store's containsCategory reports a match
                    // for the returned list; otherwise it stays ok.
                    if (KeyValueStore.containsCategory(this.context, categories)) {
                        stat = "filter";
                    }
                    result.put("status", stat);
                }

            } catch(Exception e) {
                result.put("status", "error");
                // On failure, param is overwritten with the exception message, which may be null.
                result.put("param",  e.getMessage());
            }

            // Cancellation overrides whatever status was set earlier.
            if (this.isCancelled()) {
                result.put("status", "cancel");
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Object arr)
    {
        Map vals = (Map)arr;

        super.onPostExecute(vals);
        this.callback.onResult(vals);
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
        callback.onCancelled();
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        callback.onStart();
    }

}
