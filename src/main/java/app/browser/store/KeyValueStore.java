/*
 * Static facade over a key/value content provider that stores every value as text: ints and longs
 * as decimals, booleans as "1" or "0". Reads and deletes use the db_kvp path, and writes go
 * through upsert to the t_kvp path. migrate turns a KvpBatch of SharedPreferences entries into
 * provider rows and removes each migrated preference. The class also owns the single WebIconStore
 * returned by WebIconStore.getInstance and offers a category lookup through CategoryContract.
 */
package app.browser.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sitedata.SiteRecord;

/**
使い方:
(1) get 系
- boolean KeyValueStore.getBoolean(Context, String, boolean);
- String KeyValueStore.getString(Context, String);

(2) put 系
- boolean KeyValueStore.putBoolean(Context, String, boolean);
- boolean KeyValueStore.putLong(Context, String, long);
- boolean KeyValueStore.putString(Context, String, String);
- KvpBatch.put*

(3) 内容削除
- void KeyValueStore.remove(Context, String);
*/
public class KeyValueStore {
    /**
     * Created once when the class loads and handed out by getDefaultStore; it does nothing until a
     * context is attached.
     */
    private static final IconRequest defaultStore;
    static {
        defaultStore = new WebIconStore();
    }

    /**
     * DB でなく SharedPreferences に対して行われた操作を一括で移行する。
     */
    public static void migrate(KvpBatch builder) {
        int cSize = builder.entries.size();

        for (int i=0; i<cSize; i++) {
            KvpEntry rec = (KvpEntry) builder.entries.get(i);
            Context context = builder.context;
            SharedPreferences pref = builder.prefs;
            String key = rec.key;
            int tCode = rec.type;
            byte[] vData = rec.value;

            // 既に DB に存在するキーは移行しない。
            boolean alreadyStored = false;
            // A key the provider already returns is skipped, so an existing row is never
            // overwritten. With a null context the lookup is skipped and upsert later returns
            // false.
            if (context != null && key != null) {
                Uri uri = Uri.withAppendedPath(KvpContract.kvpUri, "t_kvp");
                String where = "key = ?";
                String[] whereArgs = new String[] {key};
                String[] columns = new String[] {"value"};
                Cursor cursor = null;
                int cCount = 0;
                try {
                    cursor = context.getContentResolver().query(uri, columns, where, whereArgs, null);
                    // A null cursor counts as zero rows, so the entry still goes on to be
                    // migrated.
                    cCount = cursor == null ? 0 : cursor.getCount();
                } finally {
                    if (cursor != null) cursor.close();
                }
                alreadyStored = cCount > 0;
            }
            if (alreadyStored) {
                continue;
            }

            boolean hasMigrated = false;
            // The preference value wins over the batch value when the key exists there; a null
            // prefs object means the batch value is used.
            boolean contained = pref != null && pref.contains(key);
            // KvpEntry codes map as 2 (long) to case 1, 3 (boolean) to case 2 and 4 (string) to
            // case 3; codes from any other source land on other cases or none.
            switch (TypeCodes.toIndex(tCode)) {
                case 0: { // Int
                    int val = ByteBuffer.wrap(vData).getInt();
                    if (contained) {
                        val = pref.getInt(key, val);
                    }
                    String joined = Integer.toString(val);
                    hasMigrated = upsert(context, key, joined);
                } break;

                case 1: { // Long
                    long val = ByteBuffer.wrap(vData).getLong();
                    if (contained) {
                        val = pref.getLong(key, val);
                    }
                    String joined = Long.toString(val);
                    hasMigrated = upsert(context, key, joined);
                } break;

                case 2: { // Boolean
                    // Example: the bytes 00 00 00 01 read as 1 and give "1"; if preferences hold
                    // false for the key, the stored text becomes "0" instead.
                    int val = ByteBuffer.wrap(vData).getInt() > 0 ? 1 : 0;
                    if (contained) {
                        val = pref.getBoolean(key, val != 0) ? 1 : 0;
                    }
                    String joined = Integer.toString(val);
                    hasMigrated = upsert(context, key, joined);
                } break;

                case 3: { // String
                    // Decoded with the platform default charset, the same one KvpEntry used in
                    // getBytes.
                    String val = new String(vData);
                    if (contained) {
                        val = pref.getString(key, val);
                    }
                    hasMigrated = upsert(context, key, val);
                } break;

            }

            // 移行完了後、SharedPreference 側を削除する。
            if (hasMigrated && contained) {
                // Runs only after the provider accepted the value, and apply writes
                // asynchronously; keys that existed only in the batch leave preferences untouched.
                SharedPreferences.Editor edit = pref.edit();
                edit.remove(key);
                edit.apply();
            }
        }
    }

    /**
     * 該当のキーと値のペアを削除する。
     */
    public static void remove(Context context, String key) {
        Uri uri = Uri.withAppendedPath(KvpContract.kvpUri, "db_kvp");
        String where = "key = ?";
        String[] whereArgs = new String[] {String.valueOf(key)};
        context.getContentResolver().delete(uri, where, whereArgs);
    }

    /**
     * KVS に格納された値を取得する。
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Fallback for stored text that is not an integer: a missing key gives "" from getString,
        // parseInt throws, and the default applies.
        String src = defValue ? "1" : "0";
        String got = getString(context, key);

        int res = 0;
        try {
            res = Integer.parseInt(got);
        }
        catch (NumberFormatException e) {
            res = Integer.parseInt(src);
        }
        // Any positive integer counts as true, so "1" gives true while "0" or "-1" give false.
        return res > 0;
    }

    public static String getString(Context context, String key) {
        // Never returns null: a null context or key, a null cursor, no rows or an empty value all
        // give "". When several rows match, the last one read wins.
        String val = null;
        if (context != null && key != null) {
            Uri uri = Uri.withAppendedPath(KvpContract.kvpUri, "db_kvp");
            String where = "key = ?";
            String[] whereArgs = new String[] {key};
            String[] columns = new String[] {"value"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, columns, where, whereArgs, null);
                if (cursor == null) return "";

                while (cursor.moveToNext()) {
                    val = cursor.getString(0);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return val == null || val.length() == 0 ? "" : val;
    }

    /**
     * Returns true as soon as one URL in the list matches a category_id in the category table; an
     * empty list, or nothing but null cursors and misses, gives false.
     */
    public static boolean containsCategory(Context context, List urlList) {
        Iterator itr = urlList.iterator();
        String url;
        while (itr.hasNext()) {
            url = (String) itr.next();

            SiteRecord val;
            ArrayList<SiteRecord> list = new ArrayList();
            Cursor cursor = null;

            try {
                ContentResolver contentResolver = context.getContentResolver();
                String[] argString = {url};
                cursor = contentResolver.query(
                        CategoryContract.categoryUri,
                        CategoryContract.columns,
                        "category_id = ?",
                        argString,
                        null
                );

                // continue still runs the finally block, which has no cursor to close here.
                if (cursor == null) continue;

                final String[] columns = CategoryContract.columns;
                final int idxCategoryID = cursor.getColumnIndex(columns[0]);
                final int idxParentID = cursor.getColumnIndex(columns[1]);
                final int idxDisplayID = cursor.getColumnIndex(columns[2]);
                final int idxCategoryName = cursor.getColumnIndex(columns[3]);

                // Rows are copied into SiteRecord objects only so the list can be checked for
                // emptiness; the records are never returned.
                boolean moved = cursor.moveToFirst();
                while (moved) {
                    val = new SiteRecord();

                    val.setCategoryId(cursor.getString(idxCategoryID));
                    val.setParentId(cursor.getString(idxParentID));
                    val.setDisplayId(cursor.getInt(idxDisplayID));
                    val.setCategoryName(cursor.getString(idxCategoryName));
                    list.add(val);

                    moved = cursor.moveToNext();
                }

            } finally {
                if (cursor != null) cursor.close();
            }

            if (!list.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    public static boolean putLong(Context context, String key, long value) {
        return upsert(context, key, Long.toString(value));
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return upsert(context, key, Integer.toString(value ? 1 : 0));
    }

    /**
     * Update-then-insert: the row for the key is rewritten if it exists and inserted otherwise.
     * The result is true if any row was updated or the insert returned a URI. A null context, key
     * or value returns false without calling the provider.
     */
    private static boolean upsert(Context context, String key, String value) {
        boolean res = false;
        if (context != null && key != null && value != null) {
            Uri uri = Uri.withAppendedPath(KvpContract.kvpUri, "t_kvp");
            String where = "key = ?";
            String[] whereArgs = new String[] {key};
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            int count = context.getContentResolver().update(
                    uri,
                    values,
                    where,
                    whereArgs
            );
            // Example: the first putLong(ctx, "k", 5) updates 0 rows and inserts "5"; a second
            // call updates 1 row and skips the insert.
            if (count == 0) {
                Uri inserted = context.getContentResolver().insert(uri, values);
                res = inserted != null;
            }
            res = res || count > 0;
        }
        return res;
    }

    static IconRequest getDefaultStore() {
        return defaultStore;
    }

    public static boolean putString(Context context, String key, String value) {
        return upsert(context, key, value);
    }
}
