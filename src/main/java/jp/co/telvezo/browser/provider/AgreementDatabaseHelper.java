/*
 * Supplies the agreement store's SQLite schema: the superclass receives the name "agreement" and
 * version 1, and onCreate creates the agreement table of _id, name and value columns, skipping it
 * if it already exists.
 */
package jp.co.telvezo.browser.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.browser.store.AgreementDbHelper;

/**
 * SQLite Database Helper
 */
class AgreementDatabaseHelper extends AgreementDbHelper {

    public AgreementDatabaseHelper(Context context) {
        super(context, "agreement", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS agreement ( ");
        sb.append("_id INTEGER PRIMARY KEY, name TEXT, value TEXT ");
        sb.append(" ); ");

        sqLiteDatabase.execSQL(sb.toString());
    }
}
