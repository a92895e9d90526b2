package jp.co.telvezo.browser.service;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import agent.AgentState;
import app.bizagent.ProxyInfo;
import app.browser.store.BookmarksContract;
import app.browser.store.BwListContract;
import app.browser.store.CategoryContract;
import app.browser.store.HistoryContract;
import app.browser.store.KeyValueStore;
import app.feature.FeatureChecker;
import app.proxy.ProxySettings;
import jp.co.telvezo.bizagent.service.FeatureProviderStub;
import urlfilter.UrlFilter;

/**
 * SyncService as the management agent binds it: every call goes through its binder, and the
 * agent's FeatureProviderService is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * AGENT_UID is mapped to this package in setUp, so the service sees binder calls as coming
     * from it.
     */
    private static final String AGENT = "com.example.agent";
    private static final int AGENT_UID = 10200;
    private static final String COOKIE = "cookie-of-a-completed-handshake";
    private static final String GUEST = "jp.co.telvezo.bizagent.api.IBizAgentGuestInterface";
    /**
     * These feature ids are the ones listDevices returns, and the first argument after the cookie
     * in postRequest and sendRequest.
     */
    private static final String BOOKMARKS = "{269C1664-1DC4-4534-B175-E513F402DAFE}";
    private static final String FILTER = "{C43F70C1-E547-4000-AFD1-E7C8E0A429E6}";
    private static final String SETTINGS = "{2A28AD25-6B12-47F4-B095-B9C06874ADB3}";

    private Application app;
    private FeatureProviderStub agent;
    private IBinder guest;
    /** The cookie the agent sends with each guarded call. */
    private String cookie = COOKIE;
    /** ResultHolder's code as the last reply carried it. */
    private int code;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The caller is checked by the binder calling uid and its package. Both are set so guarded
        // calls pass this check.
        shadowOf(app.getPackageManager()).setPackagesForUid(AGENT_UID, AGENT);
        ShadowBinder.setCallingUid(AGENT_UID);
        agent = new FeatureProviderStub("company-1", "agent-1");
        // Binding to this component yields the stub, which records what the service reports.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(AGENT, "jp.co.telvezo.bizagent.service.FeatureProviderService"), agent);
        // What a completed handshake leaves for the agent's package.
        app.getSharedPreferences("api_auth_" + AGENT, Context.MODE_PRIVATE).edit()
                .putString("auth_cookie", COOKIE).commit();
        // The service is started only after the cookie is stored. The no-handshake test clears it
        // and then starts a fresh service.
        guest = startService();
    }

    @After
    public void clearProxy() {
        // Applying a proxy sets these process-wide properties. Clearing them keeps one test's
        // proxy out of the next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
    }

    private IBinder startService() {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Idling delivers the bind connection, so the agent is connected before the first call.
        shadowOf(Looper.getMainLooper()).idle(); // the agent's FeatureProviderService connects
        return service.onBind(new Intent());
    }

    // --- The authorization check ---

    @Test
    public void withoutAHandshakeNoCookieIsGivenAndGuardedCallsAreRefused() throws Exception {
        // With the stored cookie removed, the service is restarted to start from no handshake.
        app.getSharedPreferences("api_auth_" + AGENT, Context.MODE_PRIVATE).edit().clear().commit();
        guest = startService();
        cookie = null;
        // exportData sends no cookie and succeeds with code 0 even without a handshake.
        byte[] nonce = exportData();
        assertEquals(0, code);
        assertEquals(117, nonce.length);
        // The public-key resource is empty: no answer the agent could make yields a cookie.
        assertNull(decryptString(nonce));
        // Code 1 here is a refused answer, not the code 2 of a refused guarded call.
        assertEquals(1, code);
        assertNull(decryptString(new byte[256]));
        assertEquals(1, code);

        // Every guarded call is refused with code 2 and has no effect: nothing is stored and the
        // feature stays off.
        assertNull(listDevices());
        assertEquals(2, code);
        postRequest(BOOKMARKS, bookmarks("http://a.example/", "A"));
        assertEquals(2, code);
        assertEquals(emptyList(), column(BookmarksContract.contentUri, "url", "url IS NOT NULL"));
        assertFalse(isActive());
        assertEquals(2, code);
        assertFalse(new FeatureChecker(app).isEnabled());
    }

    @Test
    public void guardedCallsNeedBothTheAgentsPackageAndItsCookie() throws Exception {
        // The right package with a wrong cookie is refused.
        cookie = "guessed";
        assertNull(listDevices());
        assertEquals(2, code);

        cookie = COOKIE;
        // Uid 10300 belongs to another package, so here only the package differs from an accepted
        // call.
        shadowOf(app.getPackageManager()).setPackagesForUid(10300, "com.other.app");
        ShadowBinder.setCallingUid(10300);
        assertNull(listDevices());
        assertEquals(2, code);
    }

    // --- The sync jobs, behind the check ---

    @Test
    public void bookmarkSyncInsertsNewUrlsRenamesChangedOnesAndReportsTheCounts() throws Exception {
        // Parent 1 is the root folder "Bookmarks", which exists before any insert.
        insertBookmark(1700000000200L, 1, "Old title", "http://renamed.example/");
        insertBookmark(1700000000300L, 1, "Same", "http://same.example/");
        postRequest(BOOKMARKS, bookmarks("http://renamed.example/", "New title",
                "http://same.example/", "Same", "http://new.example/", "New"));
        assertEquals(0, code);
        // The bookmark is matched by URL, so the renamed one keeps its id and only its title
        // changes.
        assertEquals(asList("New title"), column(BookmarksContract.contentUri, "title", "_id=?", "1700000000200"));
        // A URL not yet stored is inserted under the root folder, id 1.
        assertEquals(asList("1 New"), column(BookmarksContract.contentUri, "parent || ' ' || title",
                "url=?", "http://new.example/"));
        // One report: the unchanged bookmark is the one hit; no misses.
        assertEquals(1, agent.reports.size());
        assertEquals("{E9EA98A6-4675-4664-BC61-EBF87DBBFF8D}", agent.reports.get(0).endpoint);
        // skip counts the bookmarks left as they were: only "Same" here.
        assertEquals(map("apply_setting", map("skip", 1)), agent.reports.get(0).details);
    }

    @Test
    public void filterSyncStoresRulesAndCategoriesReloadsTheFilterAndReportsOnlyAChange() throws Exception {
        postRequest(FILTER, filterConfig());
        assertEquals(0, code);
        // Allowed patterns are stored with black 0 and blocked ones with black 1.
        assertEquals(asList("0 http://ok.example/", "1 http://blocked.example/"),
                column(BwListContract.contentUri, "black || ' ' || url_pattern", null));
        assertEquals(asList("7", "9"), column(CategoryContract.categoryUri, "category_id", null));
        // The filter singleton is reloaded from the stored rules, with no restart.
        assertTrue(UrlFilter.getInstance().isBlackListed("http://blocked.example/page"));
        assertFalse(UrlFilter.getInstance().isBlackListed("http://ok.example/page"));
        assertEquals(1, agent.reports.size());
        assertEquals(map("save_setting", emptyMap()), agent.reports.get(0).details);

        // Sending the same config again still succeeds but is no change, so no second report is
        // made.
        postRequest(FILTER, filterConfig());
        assertEquals(0, code);
        assertEquals(1, agent.reports.size());
    }

    @Test
    public void isActiveReportsHistoryRowByRowAndMovesTheMarkerOnlyPastAcknowledgedRows() throws Exception {
        insertHistory("http://a.example/", 10);
        insertHistory("http://b.example/", 20);
        // collect_history turns on the history upload that isActive runs.
        postRequest(SETTINGS, map("collect_history", emptyMap()));
        assertEquals(0, code);
        assertTrue(isActive());
        assertEquals(asList("http://a.example/", "http://b.example/"), reportedUrls());
        // The marker holds the date of the last acknowledged row, 20 here. Only rows after it are
        // sent next time.
        assertEquals("20", KeyValueStore.getString(app, "lastest_history_upload"));

        insertHistory("http://c.example/", 30);
        insertHistory("http://d.example/", 40);
        agent.reportAnswer = 1; // the agent does not acknowledge: the upload stops at the first row
        // c is sent once and refused, so d is never sent and the marker stays at 20.
        isActive();
        assertEquals("20", KeyValueStore.getString(app, "lastest_history_upload"));
        agent.reportAnswer = 0;
        isActive();
        // c appears twice, once refused and once acknowledged, and d follows. The marker moves to
        // d's date, 40.
        assertEquals(asList("http://a.example/", "http://b.example/", "http://c.example/", "http://c.example/",
                "http://d.example/"), reportedUrls());
        assertEquals("40", KeyValueStore.getString(app, "lastest_history_upload"));
    }

    @Test
    public void isActiveWipesHistoryAfterTheUploadAndStoresTheConnectionAndTheAgentsGuids() throws Exception {
        insertHistory("http://a.example/", 10);
        postRequest(SETTINGS, map("collect_history", emptyMap(), "wipe_history", emptyMap()));
        // The feature stays off after postRequest. Only isActive, which stores the connection,
        // turns it on.
        assertFalse(new FeatureChecker(app).isEnabled());
        assertTrue(isActive());
        assertEquals(0, code);
        assertEquals(asList("http://a.example/"), reportedUrls());
        // wipe_history empties the history table after the rows have been reported.
        assertEquals(emptyList(), column(HistoryContract.contentUri, "url", null));
        // AgentState takes an Activity, so a bare one is built only to read the synced flag.
        assertTrue(new AgentState(Robolectric.buildActivity(Activity.class).get()).isSynced());
        assertTrue(new FeatureChecker(app).isEnabled());
        assertEquals("company-1", KeyValueStore.getString(app, "company_guid"));
        assertEquals("agent-1", KeyValueStore.getString(app, "agent_guid"));
    }

    @Test
    public void exportListsBookmarksWithTheirFoldersAndImportingItReplacesTheStoredOnes() throws Exception {
        assertEquals(asList("0 Bookmarks"), column(BookmarksContract.contentUri, "parent || ' ' || title", "_id=1"));
        // A null url makes a folder row, see insertBookmark.
        insertBookmark(1700000000100L, 1, "Folder", null);
        insertBookmark(1700000000200L, 1700000000100L, "Inner", "http://inner.example/");
        insertBookmark(1700000000300L, 1, "Inner", "http://inner.example/");
        Map export = getSettings();
        assertEquals(0, code);
        List<String> folders = new ArrayList<>();
        for (Object bookmark : (List) export.get("bookmarks")) {
            folders.add((String) ((Map) bookmark).get("folder"));
        }
        // Each entry is the same prefix, then the parent id, a slash and the bookmark's own id.
        // Inner under the folder is 1700000000100/1700000000200.
        assertEquals(asList("W_aFyc-mYC1/1700000000100", "W_aFyc-mYC1700000000100/1700000000200",
                "W_aFyc-mYC1/1700000000300"), folders);

        // Added after the export, so the import must remove it.
        insertBookmark(1700000000400L, 1, "Dropped", "http://dropped.example/");
        // Transaction 13 imports the exported map. It replaces the stored bookmarks rather than
        // merging.
        sendRequest(BOOKMARKS, export);
        assertEquals(0, code);
        // The same bookmark in two folders stays in both; the root folder is recreated as id 1.
        assertEquals(asList("1 0 1 Bookmarks", "1700000000100 1 1 Folder", "1700000000200 1700000000100 0 Inner",
                "1700000000300 1 0 Inner"),
                column(BookmarksContract.contentUri, "_id || ' ' || parent || ' ' || folder || ' ' || title", null));
    }

    @Test
    public void disconnectEmptiesTheFilterTableAndGuidsAndTheFilterMustSyncAgain() throws Exception {
        postRequest(FILTER, filterConfig());
        // isActive stores the connection and guids that the disconnect must clear.
        isActive();
        setEnabled(false);
        assertEquals(0, code);
        assertEquals(emptyList(), column(BwListContract.contentUri, "url_pattern", null));
        assertFalse(UrlFilter.getInstance().isBlackListed("http://blocked.example/page"));
        // After a disconnect the guids read as empty strings, not null.
        assertEquals("", KeyValueStore.getString(app, "company_guid"));
        assertEquals("", KeyValueStore.getString(app, "agent_guid"));
        assertFalse(new FeatureChecker(app).isEnabled());

        // The disconnect also forgets the last config. The same config is therefore a change
        // again, stored and reported a second time.
        postRequest(FILTER, filterConfig());
        assertEquals(2, column(BwListContract.contentUri, "url_pattern", null).size());
        assertEquals(2, agent.reports.size());
    }

    @Test
    public void proxyIsStoredAndAppliedAndAnEmptyHostClearsIt() throws Exception {
        configureProxy(new ProxyInfo("proxy.test", 8080));
        assertEquals(0, code);
        // configureProxy both persists the proxy and applies it. getProxy reads the applied one.
        assertEquals("proxy.test", new ProxySettings(app).loadProxy().host);
        ProxyInfo applied = getProxy();
        assertEquals("proxy.test", applied.host);
        assertEquals(8080, applied.port);

        // An empty host removes the stored proxy. The applied one then reads as a null host and
        // port -1.
        configureProxy(new ProxyInfo("", 0));
        assertEquals(0, code);
        assertNull(new ProxySettings(app).loadProxy());
        ProxyInfo cleared = getProxy();
        assertNull(cleared.host);
        assertEquals(-1, cleared.port);
    }

    @Test
    public void listDevicesNamesTheThreeFeaturesAndAnUnknownFeatureFails() throws Exception {
        // The three feature ids come in this order.
        assertEquals(asList(BOOKMARKS, FILTER, SETTINGS), listDevices());
        assertEquals(0, code);
        // The cookie passes here, so an unknown feature gives code 1, not the code 2 of a refused
        // caller.
        postRequest("{00000000-0000-0000-0000-000000000000}", new HashMap());
        assertEquals(1, code);
    }

    // --- The agent's side of IBizAgentGuestInterface: each call written as BizAgentGuestStub reads it ---

    private Parcel call(int transaction, Object... args) throws RemoteException {
        // Builds the parcel the way the service's stub reads it: interface token, then each
        // argument in order. The reply is left for done to finish and recycle.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(GUEST);
        for (Object arg : args) {
            if (arg instanceof Map) {
                data.writeMap((Map) arg);
            } else if (arg instanceof Boolean) {
                // A boolean goes as an int, 1 or 0.
                data.writeInt((Boolean) arg ? 1 : 0);
            } else if (arg instanceof byte[]) {
                data.writeByteArray((byte[]) arg);
            } else if (arg instanceof ProxyInfo) {
                // The leading 1 is the non-null marker that a typed parcelable is read with.
                data.writeInt(1);
                ((ProxyInfo) arg).writeToParcel(data, 0);
            } else {
                // Everything else is taken as a String. A null cookie is written as a null string.
                data.writeString((String) arg);
            }
        }
        guest.transact(transaction, data, reply, 0);
        data.recycle();
        // A Java exception thrown in the service surfaces here, before any value is read.
        reply.readException();
        return reply;
    }

    /** Every reply ends with ResultHolder's code, after the returned value. */
    private <T> T done(Parcel reply, T value) {
        // One int ahead of the code in ResultHolder's part is read and dropped.
        reply.readInt();
        // Java evaluates the caller's value argument before this body runs, so the returned value
        // is read from the reply before the code.
        code = reply.readInt();
        reply.recycle();
        return value;
    }

    private byte[] exportData() throws RemoteException {
        Parcel reply = call(2);
        return done(reply, reply.createByteArray());
    }

    private String decryptString(byte[] message) throws RemoteException {
        Parcel reply = call(3, message);
        return done(reply, reply.readString());
    }

    private void setEnabled(boolean enabled) throws RemoteException {
        done(call(6, cookie, enabled), null);
    }

    private ProxyInfo getProxy() throws RemoteException {
        Parcel reply = call(7, cookie);
        return done(reply, reply.readTypedObject(ProxyInfo.CREATOR));
    }

    private void configureProxy(ProxyInfo info) throws RemoteException {
        done(call(8, cookie, info), null);
    }

    private List listDevices() throws RemoteException {
        Parcel reply = call(9, cookie);
        return done(reply, reply.readArrayList(getClass().getClassLoader()));
    }

    private void postRequest(String feature, Map message) throws RemoteException {
        done(call(10, cookie, feature, message), null);
    }

    private boolean isActive() throws RemoteException {
        Parcel reply = call(11, cookie);
        return done(reply, reply.readInt() != 0);
    }

    private Map getSettings() throws RemoteException {
        // Only getSettings sends a feature id without a message.
        Parcel reply = call(12, cookie, BOOKMARKS);
        return done(reply, reply.readHashMap(getClass().getClassLoader()));
    }

    private void sendRequest(String feature, Map message) throws RemoteException {
        done(call(13, cookie, feature, message), null);
    }

    // --- Messages and stored data ---

    private static Map map(Object... keysAndValues) {
        // Pairs must be complete: an odd count of arguments throws on the last key.
        Map map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A bookmarks-feature message from url/title pairs. */
    private static Map bookmarks(String... urlsAndTitles) {
        List list = new ArrayList();
        for (int i = 0; i < urlsAndTitles.length; i += 2) {
            list.add(map("url", urlsAndTitles[i], "title", urlsAndTitles[i + 1]));
        }
        // The nesting is bookmarks_content, then bookmarks, then the list of url/title maps.
        return map("bookmarks_content", map("bookmarks", list));
    }

    private static Map filterConfig() {
        return map("white_list", map("permitted_patterns", asList(map("url_prefix", "http://ok.example/"))),
                "black_list", map("prohibited_patterns", asList(map("url_prefix", "http://blocked.example/"))),
                "alsi_category_filter", map("prohibit_at_timeout", false,
                        "alsi_categories", asList(map("id", 7), map("id", 9))));
    }

    private void insertBookmark(long id, long parent, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("parent", parent);
        values.put("title", title);
        values.put("url", url);
        // A row with no URL is stored as a folder.
        values.put("folder", url == null ? 1 : 0);
        app.getContentResolver().insert(BookmarksContract.contentUri, values);
    }

    private void insertHistory(String url, long date) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("date", date);
        app.getContentResolver().insert(HistoryContract.contentUri, values);
    }

    private List<String> column(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        // A null selection returns every row. The cursor is closed even if an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** The history rows the agent was sent, in order. */
    private List<String> reportedUrls() {
        List<String> urls = new ArrayList<>();
        for (FeatureProviderStub.Report report : agent.reports) {
            // Every report must go to the history endpoint, so any other report fails the history
            // tests.
            assertEquals("{A3B9FB8A-C50A-48B9-BDD7-5B074B7A9DCC}", report.endpoint);
            urls.add((String) ((Map) report.details.get("browse")).get("url"));
        }
        return urls;
    }
}
