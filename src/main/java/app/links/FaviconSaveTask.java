/*
 * Stores a page's favicon in the browser's bookmark or history rows on a background thread. The
 * constructor fixes the content resolver and the table to write, 0 for bookmarks and 1 for
 * history. doInBackground expects params[0] to be a Bitmap and params[1] to be the page URL. It
 * compresses the bitmap to PNG bytes and writes them to the "favicon" column of every row whose
 * url equals that string.
 */
package app.links;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

import app.browser.store.BookmarksContract;
import app.browser.store.HistoryContract;

public class FaviconSaveTask extends AsyncTask {

    /**
     * Index into params where the URL string is read; the bitmap is always taken from params[0].
     */
    private int urlIndex = 1;
    private ContentResolver resolver = null;
    /**
     * Any value other than 0 or 1 makes doInBackground compress the bitmap but update no table.
     */
    private int targetTable = -1; // 0:bookmarks, 1:history;

    public FaviconSaveTask(ContentResolver resolver, int target) {
        this.resolver = resolver;
        this.targetTable = target;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        synchronized (this){
            // If params[0] is not a Bitmap, nothing is written and the task just returns null.
            if (params[0] instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)params[0];

                if ( this.resolver != null && bitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect; the resulting
                    // byte array is the blob stored in the row.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] bitmapArray = outputStream.toByteArray();
                    ContentValues values = new ContentValues();
                    values.put("favicon", bitmapArray);
                    Uri uri = null;
                    switch(this.targetTable){
                        case 0:
                            uri = BookmarksContract.contentUri;
                            // Updates every row whose url column equals params[1]; a URL with no
                            // matching row changes zero rows and raises no error.
                            this.resolver.update(uri, values, "url = ? ", new String[]{(String)params[this.urlIndex]});
                            break;

                        case 1:
                            uri = HistoryContract.contentUri;
                            this.resolver.update(uri, values, "url = ? ", new String[]{(String)params[this.urlIndex]});
                            break;
                    }
                }
            }
        }
        // Always returns null, so callers get no count of updated rows.
        return null;
    }
}
