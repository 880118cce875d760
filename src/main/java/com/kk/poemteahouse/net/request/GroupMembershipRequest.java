/*
 * Identical to ApiRequest. A body that Gson cannot parse reaches the error listener as a
 * ParseError.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupMembershipRequest<T> extends ApiRequest<T> {

    public GroupMembershipRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
