/*
 * Creates and upgrades the webbrowser.db SQLite file behind BrowserContentProvider. onCreate
 * builds the bookmarks, history and bwlist tables, seeds one folder bookmark, and defines the
 * v_omnibox_suggestions view, which merges bookmarks and history into one ranked list. onUpgrade
 * drops tables and reruns onCreate, so an upgrade discards stored rows. The context kept by the
 * constructor is needed later, because onCreate runs on the first database open and reads a string
 * resource at that point.
 */
package jp.co.telvezo.browser.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.browser.store.BookmarksContract;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * Database Helper.
 */
class BrowserDatabaseHelper extends SQLiteOpenHelper {
    
    /** Context instance. */
    private Context context = null;

    public BrowserDatabaseHelper(Context context) {
        // Version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing files.
        super(context, "webbrowser.db", null, 1);
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        /* --- Table : bookmarks --- */
        db.execSQL("CREATE TABLE bookmarks("
                            + "_id LONG PRIMARY KEY,"
                            + "title TEXT,"
                            + "url TEXT,"
                            + "folder INTEGER,"
                            + "parent LONG ,"
                            + "created INTEGER,"
                            + "visited INTEGER,"
                            + "date INTEGER,"
                            + "favicon BLOB"
                            + ");");


        // Seeds a folder row (_id 1, folder 1) under the root, titled from a string resource; it
        // must follow the CREATE TABLE bookmarks statement, and the target table is the last path
        // segment of BookmarksContract.contentUri.
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("title", this.context.getResources().getString(R.string.bookmark));
        values.put("parent", BrowserContentProvider.ROOT_FOLDER_ID);
        values.put("folder", 1);
        values.put("visited", 0);
        db.insert(BookmarksContract.contentUri.getLastPathSegment(), null, values);

        /* --- Table : history --- */
        db.execSQL("CREATE TABLE history("
                            + "_id INTEGER PRIMARY KEY,"
                            + "title TEXT,"
                            + "url TEXT,"
                            + "created INTEGER,"
                            + "date INTEGER,"
                            + "visited INTEGER DEFAULT '0',"
                            + "user_entered INTEGER,"
                            + "favicon BLOB"
                            + ");");
      /* --- Table : bwlist --- */
        db.execSQL("CREATE TABLE bwlist("
                + "url_pattern TEXT,"
                + "black INTEGER"
                + ");");

        /* --- View  v_omnibox_suggestions --- */
        StringBuilder sb = new StringBuilder();
        // ROOT_FOLDER_ID is 0, so both filters below read "folder = 0": only rows whose folder
        // column is 0 count as bookmarks here, which excludes folder rows such as the seeded one
        // with folder 1.
        int folder = BrowserContentProvider.ROOT_FOLDER_ID;

        sb.append("CREATE VIEW IF NOT EXISTS v_omnibox_suggestions ");
        sb.append(" AS ");

        /* bookmarks */
        sb.append("  SELECT _id, url, title, 1 AS bookmark, 0 AS visited, 0 AS date  ");
        sb.append("FROM bookmarks   ");
        sb.append("WHERE folder = ").append(Integer.toString(folder)).append("   ");

        /* history */
        sb.append("UNION ALL   ");
        sb.append("SELECT _id, url, title, 0 AS bookmark, visited, date   ");
        sb.append("FROM history   ");
        // History rows whose url already appears among those bookmarks are left out, so a URL is
        // listed once, as a bookmark.
        sb.append("WHERE url NOT IN (SELECT url FROM bookmarks    ");
        sb.append("WHERE folder = ").append(Integer.toString(folder)).append(")   ");

        /* order */
        sb.append("ORDER BY bookmark DESC, visited DESC, date DESC ");;

        // The ORDER BY puts bookmark rows first (bookmark 1 before 0), then history by visited and
        // then date, both descending; bookmark rows carry a constant 0 for visited and date, so
        // those keys do not order them among themselves.
        db.execSQL(sb.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: bookmarks and history rows are dropped before onCreate rebuilds
        // the schema and reseeds the folder row.
        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS searches");
        db.execSQL("DROP TABLE IF EXISTS settings");
        onCreate(db);
    }
}
