/*
 * A plain ApiRequest. Call send() to add it to the shared queue, where any URL rewrite set through
 * the poemteahouse.api property applies.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class UserInfoRequest<T> extends ApiRequest<T> {

    public UserInfoRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
