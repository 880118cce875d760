/*
 * Forwards to ApiRequest, which sets no caching and adds the signed-in user's uid header.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupRequest<T> extends ApiRequest<T> {

    public GroupRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
