/*
 * Receives the download broadcast and takes the URL from the PARAM_URL extra. When the URL is
 * present, it enqueues the URL with the system DownloadManager, which shows a notification while
 * the download runs and after it completes.
 */
package com.kk.poemteahouse.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Hands the app's download broadcast to the system DownloadManager. */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(DownloadHelper.PARAM_URL);
        // A broadcast without the extra, or with an empty one, is dropped before it reaches
        // Uri.parse or the DownloadManager.
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
    }
}
