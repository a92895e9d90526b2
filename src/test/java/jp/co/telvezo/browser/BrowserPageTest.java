package jp.co.telvezo.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.menu.TabManager;
import jp.co.telvezo.browser.bookmark.AddBookmarkPage;
import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

/**
 * What the page asks of the tab: its context menu, downloads, and the HTTP auth, SSL error and
 * geolocation dialogs.
 */
@Config(shadows = BrowserPageTest.ShadowFinishedDownloads.class)
public class BrowserPageTest extends BrowserScreen {

    /**
     * The download dialog derives "report" and ".pdf" from this path.
     */
    private static final String LINK = "http://example.com/files/report.pdf";

    /** Stands in for the download service's answer on a finished file's type, which Robolectric lacks. */
    @Implements(DownloadManager.class)
    public static class ShadowFinishedDownloads extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Answers with the MIME type set on the enqueued request, or null when none was set.
            CharSequence type = shadowOf(getRequest(id)).getMimeType();
            return type == null ? null : type.toString();
        }
    }

    /** Long-presses the page over a hit of the given type and picks item {@code id} of the context menu. */
    private void contextItem(int type, String extra, int id) {
        // The focused URL and the hit test result both carry the same extra before the menu is
        // built.
        ShadowPageWebView.focusedUrl = extra;
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // The page engine's long press ends in View.showContextMenu.
        web.showContextMenu();
        // The context menu shows as a platform AlertDialog whose list items are the MenuItems.
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                // The row view is null. Position and adapter id are enough for the click listener.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reaching this point means the item is not offered for this hit type.
        throw new AssertionError("not in the menu: " + tab.getResources().getResourceEntryName(id));
    }

    private void linkItem(int id) {
        contextItem(WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK, id);
    }

    // ---- context menu ----

    @Test
    public void linkMenuSharesBookmarksAndOpensTheLinkInANewTab() {
        linkItem(R.id.share_link_context_menu_id);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A page", share.getStringExtra(Intent.EXTRA_SUBJECT));

        linkItem(R.id.bookmark_link_context_menu_id);
        Intent add = nextStarted();
        assertEquals(AddBookmarkPage.class.getName(), add.getComponent().getClassName());
        assertEquals("A page", add.getStringExtra("title"));
        assertEquals(LINK, add.getStringExtra("url"));

        linkItem(R.id.open_newtab_context_menu_id);
        assertEquals(2, TabManager.getInstance().getTabCount());
        assertEquals(LINK, lastUrl(TabManager.getInstance().getCurrentWebView()));
    }

    @Test
    public void linkMenuCopiesTheLinkAndSelectTextCopiesTheTitle() {
        ClipboardManager clipboard = (ClipboardManager) tab.getSystemService(Context.CLIPBOARD_SERVICE);
        linkItem(R.id.copy_link_context_menu_id);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        linkItem(R.id.select_text_menu_id);
        // Select text puts the page title, not the link, on the clipboard.
        assertEquals("A page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageMenuViewsAndDownloadsTheImage() {
        String image = "https://example.com/img/cat.png";
        contextItem(WebView.HitTestResult.IMAGE_TYPE, image, R.id.view_image_context_menu_id);
        assertEquals(image, lastUrl(web));
        contextItem(WebView.HitTestResult.IMAGE_TYPE, image, R.id.download_context_menu_id);
        // The image's suggested name drops the extension: cat.png gives "cat".
        assertEquals("cat", fileName().getText().toString());
    }

    // ---- downloads ----

    private static EditText fileName() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.filename);
    }

    /** Saves the link under the given name through the file-name dialog; returns the dialog. */
    private AlertDialog download(String name) {
        linkItem(R.id.download_link_context_menu_id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        fileName().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) tab.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void fileNameDialogShowsNameAndTypeRefusesAnEmptyNameAndEnqueuesTheUrl() {
        // Mounted storage is required. With it removed the download is refused (see the storage
        // test below).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        linkItem(R.id.download_link_context_menu_id);
        assertEquals("report", fileName().getText().toString());
        assertEquals(".pdf", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mimetype)).getText().toString());

        // A name of only spaces counts as empty. The dialog stays open with an error, and nothing
        // is enqueued.
        AlertDialog dialog = download(" ");
        assertTrue(dialog.isShowing());
        assertEquals(tab.getString(R.string.download_needs_name), fileName().getError().toString());
        assertEquals(0, downloads().getRequestCount());
        dialog = download("q3");
        assertFalse(dialog.isShowing());
        assertEquals(1, downloads().getRequestCount());
        assertEquals(Uri.parse(LINK), shadowOf(downloads().getRequest(0)).getUri());
        // The title is the typed name plus the type's extension: "q3" + ".pdf" = "q3.pdf".
        assertEquals("q3.pdf", shadowOf(downloads().getRequest(0)).getTitle());

        contextItem(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/files/plan.pdf",
                R.id.download_link_context_menu_id);
        // A new link proposes its own name, not the last one typed.
        assertEquals("plan", fileName().getText().toString());
    }

    @Test
    public void withoutStorageTheDownloadIsRefusedWithADialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        download("q3");
        assertEquals(0, downloads().getRequestCount());
        // The refusal message names the file that would have been saved.
        assertEquals(tab.getString(R.string.download_no_sdcard_dlg_msg, "q3.pdf"), message());
    }

    /** The text of the notice posted when download {@code id} ends with {@code status}. */
    private String noticeAfter(long id, int status) {
        // The status must be set before the broadcast, because the completion receiver reads it.
        shadowOf(downloads().getRequest(id)).setStatus(status);
        tab.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Notification notice = shadowOf((NotificationManager) tab.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) id);
        assertEquals("q3.pdf", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void finishedDownloadPostsTheDownloadedOrFailedNotice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two downloads in a row get request ids 0 and 1.
        download("q3");
        download("q3");
        assertEquals(tab.getString(R.string.downloaded), noticeAfter(0, DownloadManager.STATUS_SUCCESSFUL));
        assertEquals(tab.getString(R.string.download_failed), noticeAfter(1, DownloadManager.STATUS_FAILED));
    }

    // ---- page dialogs ----

    private final List<String> answers = new ArrayList<>();

    /**
     * Each answer the page would receive is appended to the answers list.
     */
    private class AuthAnswer extends HttpAuthHandler {
        @Override
        public void proceed(String name, String password) {
            answers.add(name + ":" + password);
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    }

    /**
     * Only proceed is recorded. A cancel leaves no entry.
     */
    private class SslAnswer extends SslErrorHandler {
        @Override
        public void proceed() {
            answers.add("proceed");
        }
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Depth-first order puts the name field before the password field.
     */
    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void httpAuthDialogProceedsWithAndSavesTheTypedNameAndPasswordOrCancels() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedHttpAuthRequest(web, new AuthAnswer(), "intra.example", "staff");
        // One dialog at a time: a second request is cancelled at once.
        client.onReceivedHttpAuthRequest(web, new AuthAnswer(), "intra.example", "staff");
        // Only the second request has been answered so far. The first dialog is still open.
        assertEquals("[cancel]", answers.toString());
        List<EditText> fields = fields(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("alice");
        fields.get(1).setText("secret");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[cancel, alice:secret]", answers.toString());
        // Proceeding also stores the credentials for this host and realm on the web view.
        assertArrayEquals(new String[] {"alice", "secret"}, web.getHttpAuthUsernamePassword("intra.example", "staff"));

        // The next request for that host and realm pre-fills what was typed.
        client.onReceivedHttpAuthRequest(web, new AuthAnswer(), "intra.example", "staff");
        fields = fields(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        assertEquals("alice", fields.get(0).getText().toString());
        assertEquals("secret", fields.get(1).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[cancel, alice:secret, cancel]", answers.toString());
    }

    @Test
    public void sslErrorDialogProceedsOrGoesBack() {
        shadowOf(web).pushEntryToHistory("http://example.com/1");
        shadowOf(web).pushEntryToHistory("https://bad.example/");
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad", "nobody", "", ""),
                "https://bad.example/");
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedSslError(web, new SslAnswer(), error);
        // The SSL error dialog shows the failing URL as its message.
        assertEquals("https://bad.example/", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[proceed]", answers.toString());

        client.onReceivedSslError(web, new SslAnswer(), error);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining adds no entry and goes back instead. This is possible because the history
        // holds two pages.
        assertEquals("[proceed]", answers.toString());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void geolocationPromptAllowsOrDeniesTheOrigin() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Records origin, allow and retain for each answer.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        chrome.onGeolocationPermissionsShowPrompt("https://map.example", callback);
        assertEquals("https://map.example", message());
        press(DialogInterface.BUTTON_POSITIVE);
        chrome.onGeolocationPermissionsShowPrompt("https://map.example", callback);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Retain is false for both answers, so neither choice is remembered for the origin.
        assertEquals("[https://map.example true false, https://map.example false false]", answers.toString());
    }
}
