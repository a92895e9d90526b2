/*
 * Exposes the database opened by CategoryFilterDbHelper through the ContentProvider operations.
 * Each call takes the table name from the URI's last path segment and passes the caller's
 * projection, selection, arguments and order straight to SQLiteDatabase, with no URI matching. The
 * helper is created in onCreate, and every operation asks it for a writable database. bulkInsert
 * groups many inserts into one transaction built on top of insert.
 */
package jp.co.telvezo.browser.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.browser.store.CategoryFilterDbHelper;

/**
 * Category Filter ContentProvider
 */
public class CategoryFilterProvider extends ContentProvider {

    private CategoryFilterDbHelper databaseHelper = null;

    @Override
    public boolean onCreate() {
        databaseHelper = new CategoryFilterDbHelper(getContext());
        return true;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        // SQLiteDatabase.insert returns -1 on failure; the new row id is appended to the request
        // URI only on success, so callers get null when the insert fails.
        long id = db.insert(table, null, values);
        Uri newUri = null;
        if (id != -1) {
            newUri = Uri.withAppendedPath(
                    uri, String.valueOf(id));
        }
        return newUri;
    }

    /**
     * All rows go into one transaction. The first failed insert sets the count to 0 and stops the
     * loop, and the transaction then ends without being marked successful, so every row already
     * added is rolled back. For example, three values whose second fails return 0 and leave no
     * rows. An empty array also returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int numValues = values.length;
        int recCount = numValues;
        try {
            db.beginTransaction();
            for (int i = 0; i < numValues; ++i) {
                // insert fetches the same writable database from the helper, so its writes join
                // the transaction begun above.
                if (insert(uri, values[i]) == null) {
                    recCount = 0;
                    break;
                }
            }
            if (recCount != 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return recCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();

        Cursor result = db.query(table, projection, selection, selectionArgs,
                null, null, sortOrder);

        return result;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        int count = db.update(table, values, selection, selectionArgs);
        return count;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        int count = db.delete(table, selection, selectionArgs);
        return count;
    }
}
