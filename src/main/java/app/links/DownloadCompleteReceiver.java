/*
 * Handles the download-complete broadcast for a DownloadHelper. It looks up the finished download
 * by id through the helper's shared DownloadManager query. It then builds a failure notification,
 * or an "open file" completion notification with the file's Uri and MIME type, and posts it under
 * the download id. The Uri and MIME type come from DownloadManager on API 24 and later, and from
 * the cursor's local-URI column on older versions.
 */
package app.links;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.util.FilterUtils;

import jp.co.telvezo.browser.ntte_dmbrowser.store.R;

class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Source of the context, DownloadManager, query and NotificationManager that this receiver
     * reads through the helper's static accessors.
     */
    final DownloadHelper downloadHelper;

    // synthetic constructor
    DownloadCompleteReceiver(final DownloadHelper downloadHelper) {
        this.downloadHelper = downloadHelper;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Notification notification = null;
        // ダウンロードの完了を通知するactionが取れた場合
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing extra yields -1, which is treated below as a failure.
            final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // ダウンロードの状況を取得するためにIDで検索
            DownloadHelper.getDownloadQuery(downloadHelper).setFilterById(id);
            // The query is the one object owned by the helper. Setting the id replaces any earlier
            // id, and the status filter set in the helper's constructor still applies, so only a
            // download that failed or succeeded can match.
            final Cursor c = DownloadHelper.getDownloadManager(downloadHelper).query(DownloadHelper.getDownloadQuery(downloadHelper));
            final String noTitle = DownloadHelper.getContext(downloadHelper).getResources().getString(R.string.no_title);
            if (c != null && c.moveToFirst()) {
                // ダウンロードの状態を取得
                final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                final String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                final String localUriString;
                // ステータスが失敗、または、IDが-1である場合は、ダウンロード失敗
                if (status == DownloadManager.STATUS_FAILED || id == -1) {
                    final String downloadFailedStr = DownloadHelper.getContext(downloadHelper).getResources().getString(R.string.download_failed);
                    notification = DownloadHelper.buildNotification(DownloadHelper.getContext(downloadHelper), title, downloadFailedStr);
                }
                // ステータスが成功の時はダウンロード完了
                else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    final Uri localUri;
                    final String mimetype;
                    if (FilterUtils.isApi24OrLater()) {
                        // ファイルのUri, mimetypeの取得
                        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        localUri = dm.getUriForDownloadedFile(id);
                        mimetype = dm.getMimeTypeForDownloadedFile(id);
                    }
                    else {
                        // Before API 24 the MIME type is guessed from the local URI string rather
                        // than asked of DownloadManager.
                        localUriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        localUri = Uri.parse(localUriString);
                        mimetype = FilterUtils.getMimeType(localUriString);
                    }
                    notification = DownloadHelper.buildCompleteNotification(DownloadHelper.getContext(downloadHelper), title, localUri, mimetype);
                }
            } else {
                // ダウンロード情報が取得できない場合
                AppLog.logDebug("DownloadManagerSample", "download failed");
                final String downloadFailedStr = DownloadHelper.getContext(downloadHelper).getResources().getString(R.string.download_failed);
                notification = DownloadHelper.buildNotification(DownloadHelper.getContext(downloadHelper), noTitle, downloadFailedStr);
            }
            final NotificationManager notificationManager = DownloadHelper.getNotificationManager(downloadHelper);
            // The download id, narrowed to int, is the notification id, so a later notice for the
            // same download replaces this one.
            notificationManager.notify((int) id, notification);
            // The cursor is closed only after the notification is posted, because everything read
            // from it is used first.
            if (c != null) {
                c.close();
            }
        }
    }
}
