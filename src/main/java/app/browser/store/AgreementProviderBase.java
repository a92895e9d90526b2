/*
 * Exposes one agreement table through a ContentProvider without routing on the URI, so every
 * query, insert, update and delete goes straight to that table. onCreate must run first, because
 * it asks the subclass for a helper and keeps the writable database that the other methods use. An
 * IllegalArgumentException or SQLiteException is printed and turned into a 0 or null result.
 */
package app.browser.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * agreement テーブルを扱う ContentProvider の基底クラス。
 */
public abstract class AgreementProviderBase extends ContentProvider {
    /**
     * Called once from onCreate with the provider's context; the returned helper decides the
     * database file name and version.
     */
    protected abstract AgreementDbHelper createHelper(Context context);

    /**
     * Stays null until onCreate has run; a call arriving earlier throws a NullPointerException,
     * which none of the catch blocks handle.
     */
    private SQLiteDatabase database = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return database.delete("agreement", selection, selectionArgs);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            long longId = database.insert("agreement", null, values);
            if (longId != -1) {
                // The new row's URI is the caller's URI with the row id appended, so id 7 gives
                // ".../7". insert returns -1 on failure, which falls through to null.
                return Uri.withAppendedPath(uri, String.valueOf(longId));
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        AgreementDbHelper helper = createHelper(getContext());
        database = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try {
            return database.query("agreement",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder,
                    null);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return database.update("agreement",
                    values,
                    selection,
                    selectionArgs);
        }
        catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
        return 0;
    }
}
