/*
 * Caches favicons as PNG blobs in a content provider, keyed by page URL. A context must be set
 * with attach before use; without one, clearIcons and saveIcon do nothing and loadIcon reports
 * null. The shared instance comes from KeyValueStore through getInstance, since the constructor is
 * package-private, and release drops the context again.
 */
package app.browser.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.util.FilterUtils;

/**
 * Web ページのアイコン (favicon) を保存・取得する。
 */
public class WebIconStore implements IconRequest{
    private Context context;

    WebIconStore() {}

    @Override
    public void clearIcons() {
        // A null selection deletes every stored icon.
        if (hasContext()) {
            context.getContentResolver().delete(
                    Uri.withAppendedPath(WebIconContract.webIconUri, "db_web_icon"),
                    null, null
            );
        }
    }

    @Override
    public void loadIcon(@NonNull String webPage, @NonNull WebIconListener iconListener) {
        byte[] data = null;
        if (hasContext() && webPage != null && webPage.length() > 0) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.withAppendedPath(WebIconContract.webIconUri, "db_web_icon");
                String[] columns = new String[]{"favicon"};
                String[] args = new String[]{webPage};
                cursor = context.getContentResolver().query(uri, columns, "url = ?", args, null);
                // Only the first matching row is read.
                if (cursor != null && cursor.moveToNext()) {
                    int colIndex = cursor.getColumnIndex("favicon");
                    data = cursor.getBlob(colIndex);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        Bitmap bmp = null;
        if (data != null) {
            // ImageDecoder is used on API 28 and later and BitmapFactory otherwise; an IOException
            // or undecodable bytes leave bmp null.
            if (FilterUtils.isApi28OrLater()) {
                try {
                    ImageDecoder.Source source;
                    source = ImageDecoder.createSource(ByteBuffer.wrap(data));
                    bmp = ImageDecoder.decodeBitmap(source);
                } catch (IOException e) {
                    // SDK バージョン 28 以降の ImageDecoder を使う際のエラーハンドリングだが
                    // ここに加える処理は無い
                }
            } else {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        // The listener is called synchronously on every path, with null when there is no context,
        // no stored row or no decodable image.
        iconListener.onReceivedIcon(webPage, bmp);
    }

    public void saveIcon(@NonNull String webPage, Bitmap image) {
        // Bitmap 型から byte [] への変換
        byte[] data = null;
        // A null or zero-byte image leaves data null, so the row is written with a null favicon.
        int imgSize = image == null ? 0 : image.getByteCount();
        if (imgSize > 0) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the bytes.
            image.compress(Bitmap.CompressFormat.PNG, 100, bs);
            data = bs.toByteArray();
        }

        // webPage が有効でコンテキストが設定されている場合
        if (hasContext() && webPage.length() > 0) {
            Uri uri = Uri.withAppendedPath(WebIconContract.webIconUri, "db_web_icon");

            // 置換する対象の特定時に使う
            String[] args = new String[]{ webPage };

            ContentValues values = new ContentValues();
            values.put("url", webPage);
            values.put("favicon", data);
            // Update runs first and insert only when no row has this URL, so each URL keeps one
            // row; the insert result is not checked.
            int count = context.getContentResolver().update(
                    uri,
                    values,
                    "url = ?",
                    args
            );
            if (count == 0) {
                context.getContentResolver().insert(uri, values);
            }
        }
    }

    public static IconRequest getInstance() {
        return KeyValueStore.getDefaultStore();
    }

    private boolean hasContext() {
        return context != null;
    }

    @Override
    public void release() {
        this.context = null;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }
}
