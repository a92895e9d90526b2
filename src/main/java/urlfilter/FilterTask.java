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

        Map resultArr = new HashMap();
        resultArr.put("status", "ok");
        resultArr.put("param", url);

        if (!SyncService.isCategoryFilterEnabled(this.context)) {
            return resultArr;
        }
        String [] urlExtArr = {
                ".jpg", ".gif", ".ico", ".png", ".bmp", ".jpeg", ".tif", ".tiff", ".swf",
                ".wav", ".wmv", ".wma", ".mp3", ".mpg", ".mpeg", ".mp4",
                ".asx", ".asf", ".wax", ".wvx", ".mov"
        };

        boolean serverRequestUrl = true;

        for (String suffix : urlExtArr) {
            if (url.endsWith(suffix)) {
                serverRequestUrl = false;
                break;
            }
        }

        if(serverRequestUrl){
            try {
                CategoryClient client = CategoryClient.getInstance();
                List<String> categories = client.getCategories(url);

                if (categories == null || categories.isEmpty()) {
                    // カテゴリなし
                    resultArr.put("status", "uncategorized");
                } else {
                    // 次の処理区分を設定 filter or ok
                    String stat = "ok";
                    if (KeyValueStore.containsCategory(this.context, categories)) {
                        stat = "filter";
                    }
                    resultArr.put("status", stat);
                }

            } catch(Exception e) {
                resultArr.put("status", "error");
                resultArr.put("param",  e.getMessage());
            }

            if (this.isCancelled()) {
                resultArr.put("status", "cancel");
            }
        }

        return resultArr;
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
