/*
 * Answers the management agent's IPC calls for the sync service and hands state and heavy work to
 * static SyncService helpers, which take the owning service. Most calls first pass checkAccess,
 * which rejects a foreign calling package or an unmatched clientGuid with code 2. initialize,
 * decryptString and exportData skip that check, and decryptString runs its own package check
 * instead. Each call answers through its return value and result.code, which is set to 0 on the
 * success paths. Bookmarks travel both ways: getSettings exports each row with a prefixed
 * "parent/id" folder string, and sendRequest rebuilds the whole table from such a list by parsing
 * that string back. postRequest, setEnabled and isActive also drive the helper's syncing flag.
 */
package jp.co.telvezo.browser.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.bizagent.BizAgentGuestStub;
import app.bizagent.ProxyInfo;
import app.bizagent.ResultHolder;
import app.settings.BookmarkEntry;
import app.settings.BookmarkList;
import app.browser.store.BookmarksContract;
import app.browser.store.BwListContract;
import app.browser.store.HistoryContract;
import app.browser.store.KeyValueStore;
import app.links.AppLog;
import app.util.FilterUtils;
import urlfilter.UrlFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

class SyncStub extends BizAgentGuestStub {

    /**
     * Owning service, passed to every SyncService helper and used as the Context for the content
     * resolver and resources.
     */
    final SyncService service;
    
    SyncStub(SyncService service) {
        this.service = service;
    }
    
    /**
     * Fails with code 2 if the calling package is not the agent's, or if the caller's clientGuid
     * has not been verified. Every guarded method returns at once on false, leaving result.code at
     * 2.
     */
    private boolean checkAccess(String clientGuid, final ResultHolder result) {
        String packageName = SyncService.getPackageChecker(service).getCallingPackageName(service);
        if(SyncService.getPackageChecker(service).isForeignPackage(packageName)) {
            result.code = 2;
            return false;
        }
        if(SyncService.getAuthCookieStore(service).matchesCookie(clientGuid) == false) {
            result.code = 2;
            return false;
        }
        return true;
    }

    @Override
    public List listDevices(String clientGuid, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return null;
        }
        List guids = new ArrayList<>();
        // These are the same three feature GUIDs that postRequest dispatches on. The list is fixed
        // in code, not read from a store.
        guids.add("{269C1664-1DC4-4534-B175-E513F402DAFE}");
        guids.add("{C43F70C1-E547-4000-AFD1-E7C8E0A429E6}");
        guids.add("{2A28AD25-6B12-47F4-B095-B9C06874ADB3}");
        result.code = 0;
        return guids;
    }

    /**
     * Takes no clientGuid and runs no access check.
     */
    @Override
    public int initialize(ResultHolder result) {
        try {
        	result.code = 0;
        }
        catch(Exception e){
            e.printStackTrace();
            result.code = 1;
        }
    	return 1;
    }

    @Override
    public void postRequest(String clientGuid, String featureName, Map properties, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            // A rejected call still clears the syncing flag, so a failed check ends any sync
            // marked as running.
            SyncService.getHelper(service).setSyncing(false);
            return;
        }
        
        // With no bound feature provider nothing is dispatched, and the code is 1.
        if(SyncService.getRemoteService(service) == null) {
            result.code = 1;
            SyncService.getHelper(service).setSyncing(false);
            return;
        }
        
        // An unrecognised featureName keeps res at 1, so the code is 1 and the syncing flag is
        // cleared below.
        int res = 1;
        if("{C43F70C1-E547-4000-AFD1-E7C8E0A429E6}".equals(featureName)) {
            res = SyncService.syncWebFilter(service, properties, clientGuid);
        }
        else if("{269C1664-1DC4-4534-B175-E513F402DAFE}".equals(featureName)) {
            res = SyncService.syncBookmarks(service, properties, clientGuid);
        }
        // Received sync data of application settings
        else if("{2A28AD25-6B12-47F4-B095-B9C06874ADB3}".equals(featureName)) {
            res = SyncService.applySettings(service, properties);
        }
        result.code = res;
        
        // Only a zero result from the chosen handler marks syncing, and any nonzero code clears
        // it.
        if(res == 0) {
            SyncService.getHelper(service).setSyncing(true);
        }
        else {
            SyncService.getHelper(service).setSyncing(false);
        }
    }

    @Override
    public boolean isConnected(String clientGuid, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return false;
        }
        result.code = 0;
        return SyncService.isConnectedToBiz(service);
    }

    @Override
    public void sendRequest(String clientGuid, String featureName, Map properties, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return;
        }
        int res = 1;
        // A null properties map only logs the problem and reports code 1. The stored bookmarks are
        // left untouched.
        if(properties == null) {
            AppLog.logDebug("SyncService", "property is null");
        }
        else {
            BookmarkList bookmarkList = new BookmarkList(properties);
            ContentResolver resolver = service.getContentResolver();
            ContentValues values = new ContentValues();
            Uri uri = BookmarksContract.contentUri;
            // The whole bookmarks table is deleted before import, so the incoming list replaces
            // local bookmarks rather than merging with them.
            resolver.delete(uri, null, null);

            // Recreate the root folder
            ContentValues rootValues = new ContentValues();
            // The root is pinned to _id 1. getSettings skips that id, and imported entries with no
            // usable parent fall back to it.
            rootValues.put("_id", Integer.valueOf(1));
            rootValues.put("title", service.getResources().getString(R.string.bookmark));
            rootValues.put("parent", Integer.valueOf(0));
            rootValues.put("folder", Integer.valueOf(1));
            resolver.insert(uri, rootValues);

            List entries = bookmarkList.getBookmarks();
            if(entries != null) {
                // Skip entries with the same title, url and folder as an earlier one; two prefixed
                // folders match when their parents do.
                ArrayList<BookmarkEntry> uniqueEntries = new ArrayList<>();
                // Example: two entries with equal title and url and folders "<prefix>5/42" and
                // "<prefix>5/43" differ as strings, but both split at "/" to "<prefix>5", so the
                // second is dropped and the first kept.
                for(BookmarkEntry entry : (List<BookmarkEntry>) entries) {
                    boolean duplicate = false;
                    for(BookmarkEntry other : uniqueEntries) {
                        if(!TextUtils.equals(entry.getTitle(), other.getTitle())
                                || !TextUtils.equals(entry.getUrl(), other.getUrl())) {
                            continue;
                        }
                        String folder = entry.getFolder();
                        String otherFolder = other.getFolder();
                        // A null folder is compared as the bare prefix, so two entries with equal
                        // title and url and null folders count as duplicates.
                        if(folder == null) {
                            folder = "W_aFyc-mYC";
                        }
                        if(otherFolder == null) {
                            otherFolder = "W_aFyc-mYC";
                        }
                        if(TextUtils.equals(folder, otherFolder)
                                || (folder.startsWith("W_aFyc-mYC") && otherFolder.startsWith("W_aFyc-mYC")
                                        && TextUtils.equals(folder.split("/")[0], otherFolder.split("/")[0]))) {
                            duplicate = true;
                            break;
                        }
                    }
                    if(!duplicate) {
                        uniqueEntries.add(entry);
                    }
                }

                for(BookmarkEntry entry : uniqueEntries) {
                    // now is read once per entry and is the fallback for id, created and date.
                    long now = System.currentTimeMillis();
                    String title = entry.getTitle();
                    String url = entry.getUrl();
                    Date created = entry.getCreated();
                    Date date = entry.getDate();
                    int visits = entry.getVisits() != null ? entry.getVisits().intValue() : 0;

                    // Folder is "<header><parent id>/<id>"
                    String folder = entry.getFolder();
                    int slash;
                    // Example: "<prefix>5/42" becomes "5/42" with slash 1, giving parent 5 and id
                    // 42. "<prefix>/42" has slash 0, so parent is 1. No prefix, or no slash, gives
                    // parent 1 and an id of the current time in milliseconds.
                    if(folder != null && folder.startsWith("W_aFyc-mYC")) {
                        folder = folder.replaceFirst("W_aFyc-mYC", "");
                        slash = folder.indexOf('/');
                    }
                    else {
                        slash = -1;
                    }
                    String parentText;
                    String idText;
                    if(slash < 0) {
                        parentText = String.valueOf(1);
                        idText = String.valueOf(System.currentTimeMillis());
                    }
                    else {
                        parentText = slash == 0 ? String.valueOf(1) : folder.substring(0, slash);
                        idText = folder.substring(slash + 1);
                    }
                    // Long.valueOf throws NumberFormatException when either part is not a number,
                    // for example the empty id in "<prefix>5/".
                    long parent = Long.valueOf(parentText);
                    long id = Long.valueOf(idText);

                    // values is reused on every pass and cleared so that no column carries over
                    // from the previous entry.
                    values.clear();
                    if(id <= 0L) {
                        id = now;
                    }
                    values.put("_id", Long.valueOf(id));
                    values.put("title", title);
                    values.put("url", url);
                    // An entry without a url is stored as a folder (1), and one with a url as a
                    // bookmark (0).
                    values.put("folder", Integer.valueOf(url == null ? 1 : 0));
                    values.put("created", Long.valueOf(created == null ? now : created.getTime()));
                    // now is replaced only after created has been written, so a missing created
                    // time falls back to the clock and never to the entry's date.
                    if(date != null) {
                        now = date.getTime();
                    }
                    values.put("date", Long.valueOf(now));
                    values.put("visited", Integer.valueOf(visits));
                    // A zero or negative parent, such as from "<prefix>0/7", is attached to the
                    // root folder.
                    if(parent <= 0L) {
                        parent = 1L;
                    }
                    values.put("parent", Long.valueOf(parent));
                    resolver.insert(BookmarksContract.contentUri, values);
                }
            }
            // The code is 0 even when the list has no entries, which leaves only the root folder.
            res = 0;
        }
        result.code = res;
    }

    @Override
    public void setEnabled(String clientGuid, boolean connected, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return;
        }
        if(!connected) {
            // Clear the data received from the management server
            if(SyncService.getHelper(service).isSyncing()) {
                SyncService.getHelper(service).setSyncing(false);
            }
            // Going offline clears the saved filter hash and sets require_filter_sync before the
            // black/white list table is emptied.
            FilterUtils.saveFilterHash(service.getApplicationContext(), null);
            KeyValueStore.putBoolean(service.getApplicationContext(), "require_filter_sync", true);
            // The in-memory UrlFilter is reloaded from the emptied table unless the delete
            // returns -1.
            if(-1 != service.getContentResolver().delete(BwListContract.contentUri, null, null)) {
                UrlFilter.getInstance().loadFilters(service.getApplicationContext());
            }
            KeyValueStore.remove(service.getApplicationContext(), "company_guid");
            KeyValueStore.remove(service.getApplicationContext(), "agent_guid");
            KeyValueStore.remove(service.getApplicationContext(), "filtering_guid");
        }
        // Both branches record the new connection state and set code 0, then hand the same holder
        // and flag to fetchClientGuids.
        SyncService.setConnectBiz(service, connected);
        result.code = 0;
        SyncService.fetchClientGuids(service, clientGuid, connected, result);
    }

	@Override
	public void configureProxy(String clientGuid, ProxyInfo info, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return;
        }
        // A null info changes nothing but still reports code 0. An empty or null host clears the
        // saved proxy by passing port -1.
        if(info != null) {
            if(!TextUtils.isEmpty(info.host)) {
                SyncService.getProxySettings(service).saveProxy(info.host, info.port);
            }
            else {
                SyncService.getProxySettings(service).saveProxy(null, -1);
            }
        }
        result.code = 0;
	}

	@Override
	public ProxyInfo getProxy(String clientGuid, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return null;
        }
	    // This reports the system default proxy, not the value saved through configureProxy.
	    ProxyInfo info = new ProxyInfo(android.net.Proxy.getDefaultHost(),
                                                       android.net.Proxy.getDefaultPort());
        result.code = 0;
        return info;
	}

    @Override
    public boolean isAuthorized(String clientGuid, ResultHolder result) {
        // Rebind to the feature provider before checking access.
        String packageName = SyncService.getPackageChecker(service).getCallingPackageName(service);
        // Binding runs before checkAccess, so it happens even for a caller that then fails with
        // code 2.
        SyncService.bindService(service, packageName);
        return checkAccess(clientGuid, result);
    }

    @Override
    public boolean isActive(String clientGuid, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return false;
        }
        
        // After a passed check, syncing and the connection are both marked up on every call.
        if(!SyncService.getHelper(service).isSyncing()) {
            SyncService.getHelper(service).setSyncing(true);            
        }
        SyncService.setConnectBiz(service, true);
        
        if(SyncService.isCollectHistory(service)) {
            // uploadHistory is called before the history table is deleted when both flags are set.
            SyncService.uploadHistory(service, clientGuid);
        }
        
        if(SyncService.isWipeHistory(service)) {
            service.getContentResolver().delete(HistoryContract.contentUri, null, null);
        }
        
        SyncService.fetchClientGuids(service, clientGuid, true, result);
        // Returns true after a passed check whatever fetchClientGuids writes into result.
        return true;
    }

    @Override
    public String decryptString(byte[] message, ResultHolder result) {
        String packageName = SyncService.getPackageChecker(service).getCallingPackageName(service);
        // No clientGuid is taken here. A foreign package fails with code 1, not the 2 that
        // checkAccess uses.
        if(SyncService.getPackageChecker(service).isForeignPackage(packageName)) {
            result.code = 1;
            return null;
        }
        String cookie = SyncService.getAuthCookieStore(service).verifyAndGetCookie(message);
        // A null cookie from verifyAndGetCookie gives code 1 and a null return.
        if(cookie == null) {
            result.code = 1;
            return null;
        }
        result.code = 0;
        return cookie;
    }

    @Override
    public byte[] exportData(ResultHolder result) {
        // This is the only place that null-checks the cookie store. Other methods call it
        // directly.
        if(SyncService.getAuthCookieStore(service) == null) {
            result.code = 1;
            return null;
        }
        // No package or clientGuid check runs before the nonce is produced.
        byte[] nonce = SyncService.getAuthCookieStore(service).generateNonce();
        result.code = 0;
        return nonce;
    }

    @Override
    public Map getSettings(String clientGuid, String featureName, ResultHolder result) {
        if(checkAccess(clientGuid, result) == false) {
            return null;
        }
        result.code = 0;
        
        Map properties = null;
        
        ContentResolver resolver = service.getContentResolver();
        Cursor cursor = null;
        try {
            // The selection "_id!='1'" leaves out the root folder, which sendRequest recreates
            // itself.
            cursor = resolver.query(BookmarksContract.contentUri, 
                                    null,
                                    "_id!='1'",
                                    null, null);
            // A null or empty cursor returns null properties with code 0, so an empty bookmark
            // table is not treated as an error.
            if(cursor == null) {
                AppLog.logDebug("SyncService", "cursor is null");
                result.code = 0;
                return properties;
            }
            if (!cursor.moveToFirst()) {
                AppLog.logDebug("SyncService", "cursor is empty");
                result.code = 0;
                return properties;
            }

            ArrayList bookmarks = new ArrayList();
            while(!cursor.isAfterLast()) {
                Map props = new HashMap();
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                props.put("title", cursor.getString(cursor.getColumnIndex("title")));
                props.put("url", cursor.getString(cursor.getColumnIndex("url")));
                long created = cursor.getLong(cursor.getColumnIndex("created"));
                props.put("created", new Date(created));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                props.put("date", new Date(date));
                // The "visited" column is exported under the key "visits".
                props.put("visits", cursor.getInt(cursor.getColumnIndex("visited")));
                
                // Example: parent 5 and id 42 give "<prefix>5/42", which sendRequest parses back
                // to parent 5 and id 42.
                StringBuilder sb = new StringBuilder();
                sb.append("W_aFyc-mYC");
                sb.append(String.valueOf(cursor.getLong(cursor.getColumnIndex("parent"))));
                sb.append("/");
                sb.append(String.valueOf(id));
                props.put("folder", sb.toString());
                
                bookmarks.add(props);
                
                cursor.moveToNext();
            }
            
            properties = new HashMap();
            properties.put("bookmarks", bookmarks);
            result.code = 0;
        }
        finally {
            // The cursor is closed on every path, including both early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return properties;
        
    }
}
