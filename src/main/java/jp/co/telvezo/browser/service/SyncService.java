/*
 * Runs an Android bound service that binds to a feature provider service in an agent package and
 * hands its own stub to local clients. Each instance holds the shared state: the remote handle,
 * the history upload watermark, the history flags, proxy settings and the helper objects.
 * Package-level static methods take the service as their first argument to read and change that
 * state. Those methods write pushed bookmarks and web filter rules into content providers and
 * upload browsing history newer than the watermark. They report the outcome back through
 * sendToRemote, which returns false until setRemoteService supplies a handle. onCreate must run
 * before any of them, since it creates packageChecker, authCookieStore and helper.
 */
package jp.co.telvezo.browser.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import app.security.AuthCookieStore;

import app.settings.BookmarkEntry;
import app.settings.BookmarkList;
import app.settings.ImportResult;
import app.settings.SettingBundle;
import app.settings.SkipSetting;
import app.settings.SaveSetting;
import app.settings.BrowseSetting;
import app.settings.BrowseHistorySetting;

import app.filter.FilterConfig;
import app.filter.IdConfig;
import app.filter.UrlPrefixRule;

import app.util.FilterUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

import agentconfig.AgentPackageChecker;

import app.browser.store.BookmarksContract;
import app.browser.store.BwListContract;
import app.browser.store.CategoryContract;
import app.browser.store.HistoryContract;
import app.browser.store.KeyValueStore;
import app.browser.store.KvpBatch;

import app.links.AppLog;

import app.proxy.ProxySettings;

import app.ipc.FeatureProvider;

import app.bizagent.BizAgentGuestStub;
import bizagent.ClientGuids;
import app.bizagent.ResultHolder;

import sync.SyncHelper;

import sitedata.SiteRecord;

import urlfilter.UrlFilter;

/**
 * The stub and connection below are built with this instance, and the static methods take it
 * explicitly, so collaborators in this package can reach private fields without instance
 * accessors.
 */
public class SyncService extends Service {
    /**
     * The sync methods return 0 on success and 1 on failure, matching this value for the success
     * case.
     */
    public final static int STATUS_OK = 0;
    private FeatureProvider remoteService = null;
    private boolean connectedToBiz = false;
    /**
     * Watermark for history upload: the date of the newest history row the remote accepted. Only
     * rows with a strictly greater date are sent, and it is persisted under
     * "lastest_history_upload".
     */
    private long lastHistoryUpload = 0;
    private ProxySettings proxySettings = null;
    /**
     * Set by applySettings from whether the pushed map contains "collect_history".
     */
    private boolean collectHistory = false;
    /**
     * Set by applySettings from whether the pushed map contains "wipe_history".
     */
    private boolean wipeHistory = false;
    private AuthCookieStore authCookieStore = null;
    private AgentPackageChecker packageChecker;
    private SyncHelper helper = null;

    /**
     * Created at field initialisation, so every onBind call returns this same stub.
     */
    private BizAgentGuestStub binder = new SyncStub(this);
    /**
     * The same connection object is used for the onCreate binding, for bindService below and for
     * unbinding in onDestroy.
     */
    private ServiceConnection conn = new SyncServiceConnection(this);
    /**
     * Static, so the name is computed once per process and reused by later service instances.
     */
    private static String preferencesName = null;

    /**
     * Binds only while no remote handle is held and the checker accepts the package, so a call
     * after a handle was set does nothing.
     */
    static void bindService(SyncService context, String agentStorePackageName){
        if (context.remoteService == null
                && context.packageChecker.isAgentStorePackage(agentStorePackageName))
        {
            Intent intent = new Intent();
            // The target component is fixed; only the package part varies with the argument.
            intent.setClassName(agentStorePackageName,"jp.co.telvezo.bizagent.service.FeatureProviderService");
            context.bindService(intent, context.conn, Context.BIND_AUTO_CREATE);
        }
    }

    //onCreate の次に起動される
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        // Only the first onCreate in the process builds the name, from the package name plus
        // "_preferences".
        if (TextUtils.isEmpty(preferencesName)) {
            preferencesName = context.getPackageName() + "_preferences";
        }
        int mode = Context.MODE_MULTI_PROCESS;
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, mode);
        // Collects the keys this class relies on, with their starting values, and hands them to
        // KeyValueStore.migrate in one batch.
        KvpBatch batch = new KvpBatch(context, preferences);
        batch.putString("company_guid", "");
        batch.putString("agent_guid", "");
        batch.putString("filtering_guid", "");
        batch.putBoolean("require_filter_sync", true);
        batch.putBoolean("prohibit_at_timeout", true);
        batch.putBoolean("category_filter_enabled", false);
        batch.putBoolean("connect_biz", false);
        // The key is spelled "lastest_history_upload" here and at both later reads and writes, so
        // all three must stay identical.
        batch.putLong("lastest_history_upload", 0);
        KeyValueStore.migrate(batch.build());

        // Must be created before the bind below, because it supplies the package name, and before
        // any call to the static bindService, which dereferences it.
        packageChecker = new AgentPackageChecker(this);

        Intent intent = new Intent();
        intent.setClassName(packageChecker.getAgentPackageName(), "jp.co.telvezo.bizagent.service.FeatureProviderService");
        // Binds unconditionally at creation; the returned boolean is not checked.
        this.bindService(intent, this.conn, Context.BIND_AUTO_CREATE);

        //公開鍵をリソースから読み込む
        BufferedInputStream stream = null;
        InputStream key = null;
        byte[] data = null;
        try {
            // Reads the public key resource into a byte array sized from available(). If an
            // IOException occurs before allocation, data is still null when passed to
            // AuthCookieStore.
            key = getResources().openRawResource(R.raw.optimal_browser_public_key);
            stream = new BufferedInputStream(key);
            data = new byte[stream.available()];
            stream.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one doesn't prevent
            // closing the other.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (key != null) {
                try {
                    key.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        authCookieStore = new AuthCookieStore(this, data);

        long lastHistory = 0;

        try {
            // Long.parseLong throws NumberFormatException for null or non-numeric text. It is
            // swallowed, leaving the watermark at 0, so the next upload considers every row with a
            // positive date.
            lastHistory = Long.parseLong(KeyValueStore.getString(getApplicationContext(), "lastest_history_upload"));
        } catch (NumberFormatException e) {
        }

        this.lastHistoryUpload = lastHistory;

        // The helper is created last, after the key store and watermark are in place.
        this.helper = new SyncHelper(this);

        super.onCreate();
    }

    /**
     * Sends history rows newer than the watermark in ascending date order and stops at the first
     * one the remote rejects. It then moves the watermark to the last accepted date. Example:
     * watermark 100 and rows dated 150, 200, 250; the remote accepts 150 and 200 and rejects 250,
     * so the watermark becomes 200 and 250 is retried on the next call.
     */
    static void uploadHistory(SyncService context, String feature) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            cursor = resolver.query(
                    HistoryContract.contentUri,
                    null,
                    "date>?",
                    new String[]{Long.toString(context.lastHistoryUpload)},
                    "date ASC");
            if (cursor != null && cursor.moveToFirst()) {
                // -1 marks that no row has been accepted yet.
                long date = -1;

                while (!cursor.isAfterLast()) {
                    BrowseSetting entry = new BrowseSetting();
                    entry.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    entry.setTotalCount(cursor.getInt(cursor.getColumnIndex("visited")));
                    BrowseHistorySetting historyList = new BrowseHistorySetting();
                    historyList.setBrowse(entry);
                    long entryDate = cursor.getLong(cursor.getColumnIndex("date"));

                    // Ascending order makes the accepted rows a contiguous prefix, so recording
                    // the last accepted date cannot skip an unsent earlier row with a lower date.
                    if (context.sendToRemote(feature, "{A3B9FB8A-C50A-48B9-BDD7-5B074B7A9DCC}", historyList.toMap(), entryDate)) {
                        cursor.moveToNext();
                        date = entryDate;
                    } else {
                        break;
                    }
                }

                // The watermark is persisted only when at least one row was accepted; with no
                // remote handle the first send fails and nothing changes.
                if (date >= 0) {
                    //sendToRemote() の結果保証に従う
                    context.lastHistoryUpload = date;
                    KeyValueStore.putLong(context.getApplicationContext(), "lastest_history_upload", context.lastHistoryUpload);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts pushed bookmarks into the favourites folder (parent 1), keyed by url. Returns 1 only
     * when the map is null; any non-null map returns 0, even if the bookmark content or list is
     * missing or individual writes fail.
     */
    static int syncBookmarks(SyncService context, Map value, String feature) {
        int status = 0x01;

        if (value == null) {
            AppLog.logDebug("SyncService", "property is null");
        } else {
            BookmarkList bookmarksContent = new SettingBundle(value).getBookmarksContent();

            if (bookmarksContent == null) {
                AppLog.logDebug("SyncService", "onModifyBookmarkSettings bookmarksContent is Null");
            } else {
                List<BookmarkEntry> list = bookmarksContent.getBookmarks();

                // On Android M and later, entries are counted and a summary is reported. Older
                // versions run the same upsert with no counting or report.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both branches lock the service instance, so concurrent bookmark syncs
                    // through this method apply one at a time.
                    synchronized (context) {
                        //TODO 日付属性の持ち方エントリとしては現在日時、ブックマークとしては最終更新日時
                        ContentResolver contentResolver = context.getContentResolver();
                        Cursor cursor = null;
                        ContentValues values = new ContentValues();

                        // A null or empty list writes nothing and sends no report.
                        if (list != null && !list.isEmpty()) {
                            int count = 0;
                            int hit = 0;
                            int miss = 0;

                            for (BookmarkEntry entry : list) {
                                String title = entry.getTitle();
                                String url = entry.getUrl();
                                values.clear();

                                try {
                                    //url をキーにDBに存在しているか判定して重複の場合は更新処理
                                    cursor = contentResolver.query(
                                            BookmarksContract.contentUri
                                            , new String[]{"_id", "title"}
                                            , "url=? AND parent='1'"	//お気に入りのみ
                                            , new String[]{url}
                                            , null);

                                    // An entry counts as a hit only when every matching row
                                    // already had the pushed title. A successful rewrite makes it
                                    // neither hit nor miss, and it is then counted only in count.
                                    if (cursor != null && cursor.moveToFirst()) {
                                        // unchanged starts true and is cleared when any matching
                                        // row gets its title rewritten. error set by any failed
                                        // update outweighs it.
                                        boolean error = false;
                                        boolean unchanged = true;
                                        int columnIndex = cursor.getColumnIndex("title");

                                        while (!cursor.isAfterLast()) {
                                            // TextUtils.equals treats two nulls as equal, so a
                                            // null title against a null stored title is no change.
                                            if (!(TextUtils.equals(cursor.getString(columnIndex), title))) {
                                                values.put("title", title);

                                                // Column 0 is _id because of the projection order
                                                // above.
                                                if (contentResolver.update(BookmarksContract.contentUri, values, "_id=?", new String[]{String.valueOf(cursor.getLong(0))}) > 0) {
                                                    unchanged = false;
                                                } else {
                                                    error = true;
                                                }
                                            }

                                            cursor.moveToNext();
                                        }

                                        if (error) {
                                            ++miss;
                                        } else if (unchanged) {
                                            ++hit;
                                        }
                                    } else {
                                        // A new row gets the current time as its _id and both
                                        // timestamps. parent 1 keeps it within the query filter so
                                        // later syncs update it instead of inserting again.
                                        long currentTimeMillis = System.currentTimeMillis();
                                        values.put("_id", currentTimeMillis);
                                        values.put("title", title);
                                        values.put("url", url);
                                        values.put("parent", 1);
                                        values.put("created", currentTimeMillis);
                                        values.put("date", currentTimeMillis);
                                        values.put("folder", 0);
                                        values.put("visited", 0);

                                        // A null Uri from insert counts as a miss.
                                        if (contentResolver.insert(BookmarksContract.contentUri, values) == null) {
                                            ++miss;
                                        }
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();

                                        // Resetting to null keeps the next iteration's finally
                                        // from closing this cursor a second time if that
                                        // iteration's query throws.
                                        cursor = null;
                                    }
                                }

                                // count includes every entry, whatever its outcome, so hit ==
                                // count means all entries were already up to date.
                                ++count;
                            }

                            //全件変更なしの場合は送信しない
                            if (miss > 0 || hit < count) {
                                SettingBundle message = new SettingBundle();

                                // Example: count 5, hit 2, miss 1 sends a cannot-apply result with
                                // failed 1, skip 2 and total 5. Count 5, hit 3, miss 0 sends an
                                // apply result with skip 3.
                                if (miss > 0) {
                                    ImportResult counts = new ImportResult();
                                    counts.setFailed(miss);
                                    counts.setSkip(hit);
                                    counts.setTotal(count);
                                    message.setCannotApplySetting(counts);
                                } else {
                                    SkipSetting syncStatus = new SkipSetting();
                                    syncStatus.setSkip(hit);
                                    message.setApplySetting(syncStatus);
                                }

                                // The report's outcome is ignored; the local writes stand either
                                // way.
                                context.sendToRemote(feature, "{E9EA98A6-4675-4664-BC61-EBF87DBBFF8D}", message.toMap(), System.currentTimeMillis());
                            }
                        }
                    }
                } else {
                    synchronized (context) {
                        //TODO 日付属性の持ち方エントリとしては現在日時、ブックマークとしては最終更新日時
                        ContentResolver contentResolver = context.getContentResolver();
                        Cursor cursor = null;
                        ContentValues values = new ContentValues();

                        if (list != null) {
                            for (BookmarkEntry entry : list) {
                                String title = entry.getTitle();
                                String url = entry.getUrl();
                                values.clear();

                                try {
                                    //url をキーにDBに存在しているか判定して重複の場合は更新処理
                                    cursor = contentResolver.query(
                                            BookmarksContract.contentUri
                                            , new String[]{"_id"}
                                            , "url=? AND parent='1'"	//お気に入りのみ
                                            , new String[]{url}
                                            , null);

                                    if (cursor != null && cursor.moveToFirst()) {
                                        while (!cursor.isAfterLast()) {
                                            // Pre-M, every matching row has its title rewritten,
                                            // whether or not it differs, and update results are
                                            // not checked.
                                            values.put("title", title);

                                            contentResolver.update(BookmarksContract.contentUri, values, "_id=?", new String[]{String.valueOf(cursor.getLong(0))});

                                            cursor.moveToNext();
                                        }
                                    } else {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        values.put("_id", currentTimeMillis);
                                        values.put("title", title);
                                        values.put("url", url);
                                        values.put("parent", 1);
                                        values.put("created", currentTimeMillis);
                                        values.put("date", currentTimeMillis);
                                        values.put("folder", 0);
                                        values.put("visited", 0);

                                        contentResolver.insert(BookmarksContract.contentUri, values);
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached for any non-null map, including when bookmark content was missing.
            status = 0;
        }

        return status;
    }

    /**
     * Rewrites the black/white list and category tables from the pushed filter config when it
     * changed or a previous rewrite did not finish. It reports whether the save succeeded and
     * reloads the URL filter. It returns 0 when the rewrite succeeds or is skipped, and 1 when any
     * step of a rewrite fails.
     */
    static int syncWebFilter(SyncService context, Map map, String feature) {
        int status = 0x00;

        FilterConfig filterConfig = new FilterConfig(map);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String hash = prefs.getString("web_filtering_property_hash", null);

        // Change detection compares the decimal text of the config map's hashCode with the stored
        // hash, so equal maps always compare as unchanged.
        String property = String.valueOf(filterConfig.toMap().hashCode());
        boolean changed = false;

        // With no stored hash and an empty config, only the hash is saved. There is no rewrite, no
        // report and no reload, and status stays 0.
        if (hash == null && filterConfig.isEmpty()) {
            FilterUtils.saveFilterHash(context.getApplicationContext(), String.valueOf(filterConfig.toMap().hashCode()));
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            // The syncing flag is set before a rewrite and cleared only after a fully successful
            // one. A flag left true therefore forces a rewrite even when the hash matches.
            if (prefs.getBoolean("web_filter_data_syncing", false)) {
                changed = true;
            } else {
                changed = !property.equals(hash);
            }

            if (!changed) {
                UrlFilter.getInstance();

                //BWリストのテーブルが空かどうか
                boolean bwListsEmpty = false;
                Cursor cursor = context.getApplicationContext().getContentResolver().query(BwListContract.contentUri, null, null, null, null);

                // A null cursor leaves bwListsEmpty false, so the empty-table shortcut is not
                // taken.
                if (cursor != null) {
                    int count = cursor.getCount();
                    cursor.close();
                    bwListsEmpty = count <= 0;
                }

                // An unchanged config is skipped when the table is empty and the config has no
                // lists, or when require_filter_sync is false. Otherwise, for example with
                // require_filter_sync true and rows present, the tables are rewritten anyway.
                if ((bwListsEmpty && filterConfig.hasNoWhiteOrBlackList())
                        || !KeyValueStore.getBoolean(context.getApplicationContext(), "require_filter_sync", true)) {
                    return status;
                }
            }

            // The flag must be committed before any table is touched. If the commit fails, status
            // becomes 1 and the tables are left as they were, but the failure is still reported
            // and filters are reloaded.
            if (prefs.edit().putBoolean("web_filter_data_syncing", true).commit()) {
                ContentResolver contentResolver = context.getContentResolver();

                // Both tables are cleared and the category flags reset first, so a failure partway
                // leaves category filtering disabled and prohibit-at-timeout on.
                contentResolver.delete(BwListContract.contentUri, null, null);
                contentResolver.delete(CategoryContract.categoryUri, null, null);

                KeyValueStore.putBoolean(context.getApplicationContext(), "category_filter_enabled", false);
                KeyValueStore.putBoolean(context.getApplicationContext(), "prohibit_at_timeout", true);

                ContentValues values = new ContentValues();
                boolean bwFail = false;
                boolean catFail = false;

                // An empty config leaves both tables empty and goes straight to saving the hash.
                if (!filterConfig.isEmpty()) {
                    if (filterConfig.getWhiteList() != null && filterConfig.getWhiteList().getPermittedPatterns() != null && !filterConfig.getWhiteList().getPermittedPatterns().isEmpty()) {
                        // Whitelist rows are stored with black 0 and blacklist rows with black 1.
                        // The first failed insert stops the loop and skips the blacklist and
                        // categories.
                        for (UrlPrefixRule rule : (List<UrlPrefixRule>) filterConfig.getWhiteList().getPermittedPatterns()) {
                            values.clear();
                            values.put("url_pattern", rule.getUrlPrefix());
                            values.put("black", 0);

                            if (contentResolver.insert(BwListContract.contentUri, values) == null) {
                                bwFail = true;

                                break;
                            }
                        }
                    }

                    if (!bwFail) {
                        if (filterConfig.getBlackList() != null && filterConfig.getBlackList().getProhibitedPatterns() != null && !filterConfig.getBlackList().getProhibitedPatterns().isEmpty()) {
                            for (UrlPrefixRule rule : (List<UrlPrefixRule>) filterConfig.getBlackList().getProhibitedPatterns()) {
                                values.clear();
                                values.put("url_pattern", rule.getUrlPrefix());
                                values.put("black", 1);

                                if (contentResolver.insert(BwListContract.contentUri, values) == null) {
                                    bwFail = true;

                                    break;
                                }
                            }
                        }
                    }

                    if (!bwFail) {
                        if (filterConfig.getAlsiCategoryFilter() != null) {
                            boolean prohibitAtTimeout = filterConfig.getAlsiCategoryFilter().isProhibitAtTimeout();

                            // Categories are written only after the timeout flag is stored; if
                            // storing it fails, catFail is set and categories are skipped.
                            if (KeyValueStore.putBoolean(context.getApplicationContext(), "prohibit_at_timeout", prohibitAtTimeout)) {
                                if (filterConfig.getAlsiCategoryFilter().getCategories() != null && !filterConfig.getAlsiCategoryFilter().getCategories().isEmpty()) {
                                    List<SiteRecord> categories = new ArrayList<>();
                                    SiteRecord site;

                                    for (IdConfig category : (List<IdConfig>) filterConfig.getAlsiCategoryFilter().getCategories()) {
                                        site = new SiteRecord();
                                        site.setCategoryId(String.valueOf(category.getId()));

                                        categories.add(site);
                                    }

                                    Context applicationContext = context.getApplicationContext();
                                    ContentResolver categoryResolver = applicationContext.getContentResolver();

                                    //delete -> insert
                                    categoryResolver.delete(CategoryContract.categoryUri, null, null);

                                    List<ContentValues> cValueList = new ArrayList<>();

                                    for (SiteRecord category : categories) {
                                        if (category != null && !TextUtils.isEmpty(category.getCategoryId())) {
                                            ContentValues cValues = new ContentValues();

                                            cValues.put("category_id", category.getCategoryId());
                                            cValues.put("parent_id", category.getParentId());
                                            cValues.put("display_id", category.getDisplayId());
                                            cValues.put("category_name", category.getCategoryName());

                                            cValueList.add(cValues);
                                        }
                                    }

                                    int bulk = -1;

                                    if (!cValueList.isEmpty()) {
                                        bulk = categoryResolver.bulkInsert(CategoryContract.categoryUri, cValueList.toArray(new ContentValues[cValueList.size()]));
                                    }

                                    // bulkInsert must report exactly one row per category built.
                                    // With no usable rows bulk stays -1, which also sets catFail.
                                    if (bulk != categories.size()) {
                                        catFail = true;
                                    }
                                }

                                // Set true when the category list is null or empty as well, since
                                // catFail stays false in those cases.
                                KeyValueStore.putBoolean(context.getApplicationContext(), "category_filter_enabled", !catFail);
                            }
                            else {
                                catFail = true;
                            }
                        }
                    }
                }

                // Any insert failure or failed hash save gives status 1 and leaves the syncing
                // flag true, forcing a rewrite on the next call.
                if (bwFail || catFail || !FilterUtils.saveFilterHash(context.getApplicationContext(), property)) {
                    status = 1;
                } else {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

                    if (!prefs.edit().putBoolean("web_filter_data_syncing", false).commit()) {
                        status = 1;
                    }
                }
            } else {
                status = 1;
            }

            boolean saved = status != 1;

            SaveSetting syncStatus = new SaveSetting();

            if (saved) {
                syncStatus.setSaveSetting(true);
            } else {
                syncStatus.setCannotSaveSetting(true);
            }

            // The report is sent on success and failure alike, and its outcome is ignored.
            context.sendToRemote(feature, "{3570135F-41F2-4702-8B9D-4DDCE262D113}", syncStatus.toMap(), System.currentTimeMillis());

            // Filters are reloaded after every rewrite attempt, so the in-memory filter reflects
            // whatever the tables now hold.
            UrlFilter.getInstance().loadFilters(context.getApplicationContext());

            // Cleared even after a failure; the syncing flag still forces the next rewrite in that
            // case.
            KeyValueStore.putBoolean(context.getApplicationContext(), "require_filter_sync", false);
        }

        return status;
    }

    /**
     * Sets the history flags from key presence alone, so {"collect_history": false} still turns
     * collection on, while a key mapped to null counts as absent. Returns 1 for a null map,
     * otherwise 0.
     */
    static int applySettings(SyncService context, Map value) {
        int status = 0x01;

        if (value == null) {
            AppLog.logDebug("SyncService", "property is null");
        } else {
            HashMap<String, ?> valueMap = (HashMap<String, ?>) value;

            context.collectHistory = valueMap.get("collect_history") != null;
            context.wipeHistory = valueMap.get("wipe_history") != null;

            status = 0x00;
        }

        return status;
    }

    /**
     * The in-memory flag and the persisted "connect_biz" value are written together.
     */
    static void setConnectBiz(SyncService context, boolean connected) {
        context.connectedToBiz = connected;

        KeyValueStore.putBoolean(context.getApplicationContext(), "connect_biz", context.connectedToBiz);
    }

    /**
     * When a remote handle exists and isAgent is true, reads the ClientGuids under "client_guid"
     * and stores the company and agent guids. A missing entry throws NullPointerException, which
     * the general catch absorbs, so nothing is stored.
     */
    static void fetchClientGuids(SyncService context, String packageName, boolean isAgent, ResultHolder resultHolder)
    {
        FeatureProvider remoteService = context.remoteService;

        if (remoteService != null && isAgent) {
            try {
                // The ResultHolder passed here is never examined; only the returned map is used.
                Map<String, ?> properties = remoteService.queryFeatures(packageName, null, new ResultHolder());

                if (properties != null) {
                    ClientGuids guids = (ClientGuids) properties.get("client_guid");

                    Context applicationContext = context.getApplicationContext();

                    KeyValueStore.putString(applicationContext, "company_guid", guids.companyGuid);
                    KeyValueStore.putString(applicationContext, "agent_guid", guids.agentGuid);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a handle is held, report returns without throwing and the holder's
     * code is 0. Every other path returns false, which uploadHistory treats as a rejection.
     */
    private boolean sendToRemote(String feature, String operation, Map values, long time) {
        FeatureProvider remoteService = this.remoteService;

        if (remoteService != null) {
            ResultHolder holder = new ResultHolder();

            try {
                remoteService.report(feature, operation, values, time, holder);

                // 0 == RESULT_OK
                return holder.code == 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the binding made in onCreate through the same connection object.
        unbindService(conn);
    }

    /**
     * These static accessors give package collaborators access to the instance fields; none of
     * them copies or validates anything.
     */
    static boolean isConnectedToBiz(SyncService context) {
        return context.connectedToBiz;
    }

    static FeatureProvider getRemoteService(SyncService context) {
        return context.remoteService;
    }

    static boolean isCollectHistory(SyncService context) {
        return context.collectHistory;
    }

    static AuthCookieStore getAuthCookieStore(SyncService context) {
        return context.authCookieStore;
    }

    static AgentPackageChecker getPackageChecker(SyncService context) {
        return context.packageChecker;
    }

    static ProxySettings getProxySettings(SyncService context) {
        return context.proxySettings;
    }

    static SyncHelper getHelper(SyncService context) {
        return context.helper;
    }

    static boolean isWipeHistory(SyncService context) {
        return context.wipeHistory;
    }

    /**
     * The only place in this class that sets the handle. It gates sendToRemote, fetchClientGuids
     * and the static bindService.
     */
    static void setRemoteService(SyncService context, FeatureProvider remoteService) {
        context.remoteService = remoteService;
    }

    /**
     * proxySettings starts null and changes only through this setter.
     */
    static void setProxySettings(SyncService context, ProxySettings proxySettings) {
        context.proxySettings = proxySettings;
    }

    /**
     * Takes any Context and reads the flag that syncWebFilter writes, defaulting to false when it
     * is absent.
     */
    static public boolean isCategoryFilterEnabled(Context context) {
        return KeyValueStore.getBoolean(context, "category_filter_enabled", false);
    }
}
