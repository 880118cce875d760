/*
 * Sends through ApiRequest unchanged. Give it an anonymous Response.Listener subclass with its
 * type argument, since a lambda's class carries none and the response would arrive as null.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupActionRequest<T> extends ApiRequest<T> {

    public GroupActionRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
