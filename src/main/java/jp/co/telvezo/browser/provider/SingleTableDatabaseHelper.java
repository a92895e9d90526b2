/*
 * Opens one of two single-table SQLite files, chosen by tableType: 0 gives db_kvp holding t_kvp (a
 * unique text key to a text value), and 1 gives db_web_icon holding t_web_icon (a unique url to a
 * favicon blob). The type set in a constructor is read later by onCreate and onUpgrade to pick
 * which table to create or rebuild. KeyValueProvider uses type 0, and WebIconProvider uses the
 * TypeCodes constructor.
 */
package jp.co.telvezo.browser.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.browser.store.TypeCodes;

final class SingleTableDatabaseHelper extends SQLiteOpenHelper {
    public int tableType;

    public SingleTableDatabaseHelper(Context context, int tableType) {
        // The file name must match the table that onCreate picks from tableType: only 1 selects
        // db_web_icon, and any other value selects db_kvp.
        super(context, tableType != 1 ? "db_kvp" : "db_web_icon", null, 1);

        this.tableType = tableType;
    }

    /** Opens the web icon database. */
    public SingleTableDatabaseHelper(Context context, TypeCodes typeCodes) {
        // The typeCodes argument is not read; this form always means the web icon database, and a
        // null literal resolves here because null cannot be passed as an int.
        super(context, "db_web_icon", null, 1);

        this.tableType = 1;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sqlBuilder;

        switch (this.tableType)  {
            case 0:
                sqlBuilder = new StringBuilder();

                sqlBuilder.append("CREATE TABLE IF NOT EXISTS t_kvp ( ");
                sqlBuilder.append("_id    INTEGER PRIMARY KEY, ");
                sqlBuilder.append("key   TEXT UNIQUE, ");
                sqlBuilder.append("value TEXT ");
                sqlBuilder.append(" )");

                db.execSQL(sqlBuilder.toString());
                break;
            default:
                sqlBuilder = new StringBuilder();

                sqlBuilder.append("CREATE TABLE IF NOT EXISTS t_web_icon ( ");
                sqlBuilder.append("_id      INTEGER PRIMARY KEY, ");
                sqlBuilder.append("url     TEXT UNIQUE, ");
                sqlBuilder.append("favicon BLOB ");
                sqlBuilder.append(" )");

                db.execSQL(sqlBuilder.toString());
                break;
        }

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch(this.tableType) {
            case 0:
                // On a version increase the table is dropped and recreated, so stored rows are
                // discarded rather than migrated.
                if (oldVersion < newVersion) {
                    db.execSQL("DROP TABLE IF EXISTS t_kvp");
                    this.onCreate(db);
                }
                break;
            default:
                if (oldVersion < newVersion) {
                    db.execSQL("DROP TABLE IF EXISTS t_web_icon");
                    this.onCreate(db);
                }
                break;

        }
    }
}
