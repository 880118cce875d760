/*
 * Turns a resource id into a dispatch URL that carries it as the resource parameter, then sends
 * that URL out in the ACTION_DOWNLOAD broadcast under the PARAM_URL extra.
 */
package com.kk.poemteahouse.download;

import android.content.Context;
import android.content.Intent;

import com.kk.poemteahouse.util.UrlBuilder;

/** Starts the download of a resource by its id, through the app's download broadcast. */
public class DownloadHelper {

    /**
     * DownloadReceiver reads the URL back under this action and extra key, so the two classes must
     * keep the same strings.
     */
    public static final String ACTION_DOWNLOAD = "com.kk.poemteahouse.action_broadcast_download_file";
    public static final String PARAM_URL = "param_download_url";
    private static final String DISPATCH_URL = "http://downloads.example/client/dispatch.do?app=kkdict&channel=androidpage";

    public void download(Context context, int id) {
        String url = UrlBuilder.build(UrlBuilder.appendParam(DISPATCH_URL, "resource", Integer.toString(id)));
        context.sendBroadcast(new Intent(ACTION_DOWNLOAD).putExtra(PARAM_URL, url));
    }
}
