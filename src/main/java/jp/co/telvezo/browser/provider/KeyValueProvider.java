/*
 * Serves the t_kvp key/value table through the ContentProvider operations. onCreate opens the
 * db_kvp database once through SingleTableDatabaseHelper type 0 and keeps the handle in a field
 * that all other methods share. Every operation ignores the URI's path and forwards the caller's
 * selection, arguments, projection and order to t_kvp.
 */
package jp.co.telvezo.browser.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Key Value ContentProvider
 */
public class KeyValueProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        SQLiteOpenHelper helper =
                new SingleTableDatabaseHelper(context, 0);
        // The database is opened eagerly here rather than on each call; onCreate reports failure
        // only if no database came back.
        database = helper.getWritableDatabase();
        return (database != null);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return database.delete("t_kvp", selection, selectionArgs);
    }


    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.dir/bizagent.kvp";
    }


    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id = database.insert("t_kvp", null, values);
        // Returns the request URI with the new row id appended, or null when the insert failed,
        // for example on a duplicate key, since key is UNIQUE.
        return (id != -1 ? Uri.withAppendedPath(uri, Long.toString(id)) : null);
    }


    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query("t_kvp", projection, selection, selectionArgs, null, null, sortOrder,
                null);

    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update("t_kvp", values, selection, selectionArgs);
    }
}
