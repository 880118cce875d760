package com.kk.poemteahouse.net;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.kk.poemteahouse.util.AppContextHolder;

/**
 * The app's one Volley queue. When the system property poemteahouse.api is set (for example
 * http://127.0.0.1:8765), the scheme and host of every URL are replaced with it.
 */
public class RequestQueueHolder {

    public static final String API_PROPERTY = "poemteahouse.api";

    private static RequestQueue queue;

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppContextHolder.appContext, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            }));
        }
        return queue;
    }

    static String rewrite(String url) {
        String base = System.getProperty(API_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        int pathStart = schemeEnd < 0 ? -1 : url.indexOf('/', schemeEnd + 3);
        return base + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
