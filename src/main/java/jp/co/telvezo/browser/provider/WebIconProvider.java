/*
 * Serves the t_web_icon table, which maps unique URLs to favicon blobs, through the
 * ContentProvider operations. onCreate only builds the helper; each operation then asks it for a
 * writable database, so the file is opened on first use. The URI's path is ignored, and the
 * caller's selection, arguments, projection and order go straight to t_web_icon.
 */
package jp.co.telvezo.browser.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * WebIcon ContentProvider
 */
public class WebIconProvider extends ContentProvider {
    private SingleTableDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Passing null selects the TypeCodes constructor, which fixes the helper to the
        // db_web_icon file and the t_web_icon table.
        databaseHelper = new SingleTableDatabaseHelper(getContext(), null);
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        return database.delete("t_web_icon", selection, selectionArgs);
    }


    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.dir/bizagent.webicon";
    }


    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        long id = database.insert("t_web_icon", null, values);

        // Returns null when the insert fails, for example on a url already stored, since url is
        // UNIQUE; otherwise it returns the request URI with the new row id appended.
        return (id != -1 ? Uri.withAppendedPath(uri, Long.toString(id)) : null);

    }


    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        return database.query("t_web_icon", projection, selection, selectionArgs, null, null,
                sortOrder, null);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        return database.update("t_web_icon", values, selection, selectionArgs);
    }
}
