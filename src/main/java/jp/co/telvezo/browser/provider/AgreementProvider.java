package jp.co.telvezo.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.browser.store.AgreementDbHelper;
import app.browser.store.AgreementProviderBase;

/**
 * Agreement ContentProvider
 */
public class AgreementProvider extends AgreementProviderBase {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Creates and return a database helper object to use with the database.
     * @param context Application Context
     * @return a database helper.
     */
    @Override
    protected AgreementDbHelper createHelper(Context context) {
        return new AgreementDatabaseHelper(context);
    }

    /**
     * Get MIME type.
     * @param uri URI to agreement resource.
     * @return MIME-type of the URI.
     */
    @Override
    public @Nullable String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.dir/bizagent.agreement";
    }


    /**
     * 同意情報の値を取得
     *
     * @param context      コンテキスト
     * @param agreementKey 同意情報名
     * @return 同意情報の値。未設定の場合、null
     */
    public static String getAgreementValue(Context context, String agreementKey) {

        // A missing context or key is reported the same way as an unset value: null.
        if (context == null || agreementKey == null) {
            return null;
        }

        // sqlEscapeString wraps the key in single quotes and doubles any quote inside it, so a key
        // such as it's becomes 'it''s' and cannot end the literal early.
        String selection = "name = " + DatabaseUtils.sqlEscapeString(agreementKey);

        Uri targetUri = Uri.withAppendedPath(Uri.parse("content://jp.co.telvezo.browser.agreement"), "agreement");
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {"agreement.value"};
        Cursor cursor = resolver.query(targetUri, projection, selection, null, null);

        // A null cursor is raised as an exception rather than returned as null, so callers can
        // tell a failed query from an unset value.
        if (cursor == null) {
            throw new SQLiteException("Cursor Null");
        }

        String agreementValue = null;
        try {
            // Only the first matching row is read; with no sort order, which row wins among
            // duplicate names is not fixed.
            if (cursor.moveToFirst()) {
                agreementValue = cursor.getString(0);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the column throws.
            cursor.close();
        }
        return agreementValue;
    }


}
