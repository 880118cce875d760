package com.kk.poemteahouse.util;

import android.net.Uri;

public class UrlBuilder {

    /** The client's version, that build() adds to a URL. */
    public static final int VERSION_CODE = 1;

    /** Appends one URL-encoded parameter, after '?' or '&' as the URL needs. */
    public static String appendParam(String url, String name, String value) {
        String separator = url.indexOf('?') < 0 ? "?" : "&";
        return url + separator + Uri.encode(name) + "=" + Uri.encode(value);
    }

    /** Appends the client's common parameters. */
    public static String build(String url) {
        return appendParam(url, "versionCode", Integer.toString(VERSION_CODE));
    }
}
