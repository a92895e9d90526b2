/*
 * Opens a database whose upgrade step adds an agreement table with id, name and value columns;
 * subclasses supply onCreate, and downgrades are accepted without any change.
 */
package app.browser.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AgreementDbHelper extends SQLiteOpenHelper {
    public AgreementDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the version rises, so this holds on every
        // upgrade, and IF NOT EXISTS makes a rerun harmless.
        if (oldVersion <= newVersion) {
            final String SQL = "CREATE TABLE IF NOT EXISTS agreement ( _id INTEGER PRIMARY KEY, name TEXT, value TEXT  ); ";
            db.execSQL(SQL);
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ダウングレード時は何もしない。
    }
}
