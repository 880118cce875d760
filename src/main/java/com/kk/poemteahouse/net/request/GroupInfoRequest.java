/*
 * Passes its arguments straight to ApiRequest, so it sends the same uncached GET with the uid
 * header and the same Gson parsing.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupInfoRequest<T> extends ApiRequest<T> {

    public GroupInfoRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
