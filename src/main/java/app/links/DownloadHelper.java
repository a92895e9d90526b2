/*
 * Starts downloads through the system DownloadManager and posts notifications about them.
 * Construction creates a notification channel on Android O and later and registers a
 * DownloadCompleteReceiver that reports results. showFilenameDialog asks for a file name for an
 * http or https URL, guesses a base name, an extension and a MIME type from the URL, and stores
 * the MIME type in pendingMimeType. On OK, FilenameClickListener reads that type back and calls
 * startDownload. The static accessors let the receiver and the listener reach the helper's private
 * fields.
 */
package app.links;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.url.UrlCodec;
import app.util.FilterUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

public class DownloadHelper {

    /**
     * Cast to Activity in startDownload and showFilenameDialog, so it must be an Activity for
     * those calls.
     */
    private Context context;
    private DownloadManager downloadManager;
    private DownloadManager.Query downloadQuery;
    private NotificationManager notificationManager;
    /**
     * Set by showFilenameDialog and read when OK is clicked. Opening a second dialog before
     * clicking overwrites it.
     */
    private String pendingMimeType;

    public DownloadHelper(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadQuery = new DownloadManager.Query();
        // Limits the shared query to downloads that have ended, whether they failed or succeeded.
        downloadQuery.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_SUCCESSFUL);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, the same id buildNotificationInternal passes to
            // the O-and-later builder.
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // One receiver is registered per helper, on the given context.
        context.registerReceiver(new DownloadCompleteReceiver(this), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns the DownloadManager id of the queued download, or -1 when storage is unusable or the
     * target path can't be set. Nothing is queued in either case.
     */
    static long startDownload(DownloadHelper downloadHelper, Context context, String url, String fileName, String mimeType) {
        String externalStorageState = Environment.getExternalStorageState();
        long downloadId = -1;
        // Each non-mounted state picks a title and a message. Any state not listed falls to the
        // "no SD card" text, which includes the file name. The dialog is shown only while the
        // activity is not finishing.
        if (!externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            int titleId;
            String message;
            int failedId = -1;
            if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
                titleId = R.string.download_sdcard_busy_dlg_title;
                message = context.getString(R.string.download_sdcard_busy_dlg_msg);
            } else if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                titleId = R.string.download_sdcard_busy_dlg_title;
                message = context.getString(R.string.download_sdcard_read_only);
            } else if (externalStorageState.equalsIgnoreCase(Environment.MEDIA_NOFS) || externalStorageState.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE) || externalStorageState.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
                titleId = R.string.download_sdcard_busy_dlg_title;
                message = context.getString(R.string.download_sdcard_bad_status);
            } else {
                titleId = R.string.download_no_sdcard_dlg_title;
                message = context.getString(R.string.download_no_sdcard_dlg_msg, fileName);
            }
            if (!((Activity) downloadHelper.context).isFinishing()) {
                new AlertDialogBuilder(context).setTitle(titleId).setMessage(message).setPositiveButton(R.string.ok, null).show();
                return failedId;
            }
            return failedId;
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // Forwards the WebView's cookies for this URL, so downloads that need a session keep
        // working.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setTitle(fileName);
        request.setMimeType(mimeType);
        request.setDescription(downloadHelper.context.getResources().getString(R.string.start_download));
        try {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        } catch (IllegalStateException e) {
            String noTitle = downloadHelper.context.getResources().getString(R.string.no_title);
            String downloadFailed = downloadHelper.context.getResources().getString(R.string.download_failed);
            Notification notification = buildNotificationInternal(downloadHelper.context, noTitle, downloadFailed, null);
            NotificationManager notificationManager = downloadHelper.notificationManager;
            if (!(notificationManager == null || notification == null)) {
                notificationManager.notify(-1, notification);
            }
            return downloadId;
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The downloads-UI visibility call is made only below API 29.
        if (!FilterUtils.isApi29OrLater()) {
            request.setVisibleInDownloadsUi(true);
        }
        downloadId = downloadHelper.downloadManager.enqueue(request);
        return downloadId;
    }

    /**
     * Returns null when context is null. A null uri gives a notification with no tap action.
     */
    static Notification buildCompleteNotification(Context context, String title, Uri uri, String mimeType) {
        PendingIntent pendingIntent;
        Notification notification = null;
        if (context != null) {
            String downloadedText = context.getResources().getString(R.string.downloaded);
            if (uri != null) {
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "*/*";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // On API 24 and later the Uri comes from DownloadManager, and the intent grants
                // read access so the opening app can read it.
                if (FilterUtils.isApi24OrLater()) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // API 31 and later require an explicit mutability flag on a PendingIntent, so the
                // immutable flag is used there.
                if (FilterUtils.isApi31OrLater()) {
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                }
            } else {
                pendingIntent = null;
            }
            notification = buildNotificationInternal(context, title, downloadedText, pendingIntent);
        }
        return notification;
    }

    static Notification buildNotification(Context context, String title, String text) {
        return buildNotificationInternal(context, title, text, null);
    }

    /**
     * Builds a notification on the package-name channel from Android O on, and with the
     * channel-less builder before that. The whole build is skipped when context is null.
     */
    private static Notification buildNotificationInternal(Context context, String title, String text, PendingIntent pendingIntent) {
        Notification notification = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(context, context.getPackageName());
                // The timestamp is set one second ahead of the current time.
                builder.setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.stat_sys_download_done).setWhen(System.currentTimeMillis() + 1000);
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent);
                }
                builder.setAutoCancel(true);
                notification = builder.build();
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle(title).setContentText(text).setSmallIcon(android.R.drawable.stat_sys_download_done).setWhen(System.currentTimeMillis() + 1000);
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent);
                }
                if (FilterUtils.isApi16OrLater()) {
                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }
            }
            // Assigning the field replaces any flags the builder set with auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }

    /**
     * Does nothing when the activity is finishing or the URL is empty or not http/https. Otherwise
     * it shows a dialog with the guessed base name in the edit field and the extension in a label.
     */
    public void showFilenameDialog(String url) {
        if (!((Activity) this.context).isFinishing()) {
            boolean isHttp = false;
            if (!TextUtils.isEmpty(url)) {
                String scheme = UrlCodec.getScheme(url);
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    isHttp = true;
                }
            }
            if (isHttp) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                String baseName = null;
                LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_download, null);
                String decodedUrl = UrlCodec.decodeUrl(url);
                int lastSlash;
                // urlFileName is null when the decoded URL is null or lacks a '/'. In that case
                // lastSegment is null too.
                String urlFileName = (decodedUrl != null && (lastSlash = decodedUrl.lastIndexOf('/')) >= 0) ? decodedUrl.substring(lastSlash + 1) : null;
                // urlFileName holds no '/', so lastIndexOf returns -1 and lastSegment equals
                // urlFileName.
                String lastSegment = urlFileName != null ? urlFileName.substring(urlFileName.lastIndexOf('/') + 1) : null;
                if (lastSegment != null) {
                    // With "report.pdf" and a dot index of 6, baseName is "report". An index of 0
                    // or below keeps the whole segment.
                    int dotIndex = FilterUtils.findExtensionDot(lastSegment);
                    baseName = dotIndex > 0 ? lastSegment.substring(0, dotIndex) : lastSegment;
                }
                String extension = FilterUtils.getExtension(urlFileName);
                this.pendingMimeType = FilterUtils.getMimeType(urlFileName);
                // With no usable name from the URL, the current time in yyyyMMdd_HHmmss form
                // becomes the suggested name.
                if (TextUtils.isEmpty(baseName)) {
                    baseName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
                }
                EditText editText = (EditText) (linearLayout == null ? null : linearLayout.findViewById(R.id.filename));
                if (editText != null) {
                    editText.setText(baseName != null ? baseName : "");
                }
                TextView textView = (TextView) (linearLayout == null ? null : linearLayout.findViewById(R.id.mimetype));
                // For extension "pdf" the label shows ".pdf". FilenameClickListener appends this
                // label to the typed name.
                String extensionLabel = !TextUtils.isEmpty(extension) ? "." + extension : "";
                if (textView != null) {
                    textView.setText(extensionLabel != null ? extensionLabel : "");
                }
                AlertDialog dialog = new AlertDialogBuilder(this.context).setTitle(R.string.set_filename).setView(linearLayout).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).show();
                // The listener replaces the OK button's click handler after show(), so the dialog
                // stays open when the name is empty and closes only when the listener dismisses
                // it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new FilenameClickListener(this, editText, textView, url, dialog));
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Static accessors let DownloadCompleteReceiver and FilenameClickListener read the helper's
     * private fields.
     */
    static Context getContext(DownloadHelper downloadHelper) {
        return downloadHelper.context;
    }

    static DownloadManager getDownloadManager(DownloadHelper downloadHelper) {
        return downloadHelper.downloadManager;
    }

    static String getPendingMimeType(DownloadHelper downloadHelper) {
        return downloadHelper.pendingMimeType;
    }

    static NotificationManager getNotificationManager(DownloadHelper downloadHelper) {
        return downloadHelper.notificationManager;
    }

    static DownloadManager.Query getDownloadQuery(DownloadHelper downloadHelper) {
        return downloadHelper.downloadQuery;
    }
}
