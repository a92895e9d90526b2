package jp.co.telvezo.browser.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.links.AppLog;

/**
 * Content Provider for WebBrowser.
 */
public class BrowserContentProvider extends ContentProvider {

    private static final String TAG = BrowserContentProvider.class.getName();
    /** Database helper.*/
    private BrowserDatabaseHelper databaseHelper = null;
    
    /** Root folder Id definition.*/
    public static final int ROOT_FOLDER_ID = 0;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // The database file is not opened here; it is created or upgraded on the first
        // getWritableDatabase call.
        databaseHelper = new BrowserDatabaseHelper(getContext());
        return true;
    }

    /**
     * Insert values.
     * @param uri URI to resource.
     * @param values values to insert.
     * @return URI added uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        long id = db.insert(table, null, values);
        Uri newUri = null;
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null instead of a row
        // URI.
        if (id != -1) {
            newUri = Uri.withAppendedPath(
                    uri, String.valueOf(id));
        }
        AppLog.logDebug(TAG, " uri=" + uri);
        return newUri;
    }
    
    /**
     * Get MIME-type of the URI.
     * @param uri URI to resource.
     * @return MIME-type of the URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Query from the specified URI.
     * @param uri URI to resource.
     * @param projection columns to retrieve.
     * @param selection WHERE clause text.
     * @param selectionArgs WHERE clause arguments in order of "?" text option.
     * @param sortOrder ORDER BY clause text.
     * @return Cursor result.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Reads also use the writable handle, so the first query may create or upgrade the
        // database file.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        AppLog.logDebug(TAG, " uri=" + uri);

        Cursor result = db.query(table, projection, selection, selectionArgs, 
                null, null, sortOrder);

        return result;
    }

    /**
     * Update database record.
     * @param uri URI to resource.
     * @param values values to update.
     * @param selection WHERE clause text.
     * @param selectionArgs WHERE clause arguments in order of "?" text option.
     * @return int number of updated record.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        AppLog.logDebug(TAG, " uri=" + uri);
        // A null selection updates every row in the table; the return value is the number of rows
        // changed.
        int count = db.update(table, values, selection, selectionArgs);
        
        return count;
    }

    /**
     * Delete data.
     * @param uri URI to resource.
     * @param selection WHERE clause text.
     * @param selectionArgs WHERE clause arguments in order of "?" text option.
     * @return int number of deleted record.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String table = uri.getLastPathSegment();
        AppLog.logDebug(TAG, " uri=" + uri);
        // A null selection deletes every row; the count of removed rows is returned.
        int count = db.delete(table, selection, selectionArgs);
        
        return count;
    }
}
