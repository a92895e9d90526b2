/*
 * Creates version 1 of category_filter.db with category, setting and filter tables. onCreate reads
 * a field from each contract class so that class's static initializer runs before its table is
 * created, and the values it reads are not used. On upgrade it drops tables named bookmarks,
 * history, searches and settings, then runs onCreate again.
 */
package app.browser.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CategoryFilterDbHelper extends SQLiteOpenHelper {

    public CategoryFilterDbHelper(Context context) {
        super(context,  "category_filter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 各 Contract クラスを参照して静的初期化を走らせる。
        String[] categoryColumns = CategoryContract.columns;
        final String SQL_CREATE_CATEGORY_TABLE_SQL =
                "CREATE TABLE category(category_id TEXT PRIMARY KEY,parent_id TEXT,display_id INTEGER,category_name TEXT);";
        db.execSQL(SQL_CREATE_CATEGORY_TABLE_SQL);

        int settingType = SettingContract.settingType;
        final String SQL_CREATE_SETTING_TABLE_SQL =
                "CREATE TABLE setting(category_id TEXT PRIMARY KEY,last_update TEXT,is_activate INTEGER);";
        db.execSQL(SQL_CREATE_SETTING_TABLE_SQL);

        // filterType is always 0; reading it only forces FilterContract's static block, which
        // parses a URI and discards it.
        int filterType = FilterContract.filterType;
        final String SQL_CREATE_FILTER_TABLE_SQL =
                "CREATE TABLE filter(lower_url TEXT PRIMARY KEY,is_black INTEGER);";
        db.execSQL(SQL_CREATE_FILTER_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS searches");
        db.execSQL("DROP TABLE IF EXISTS settings");
        onCreate(db);
    }
}
