/*
 * Behaves exactly as ApiRequest: a GET with the uid header, with the JSON parsed into the
 * listener's declared type.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupChatListRequest<T> extends ApiRequest<T> {

    public GroupChatListRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
