/*
 * Adds nothing to ApiRequest. With a null listener the answer is never parsed and nothing is
 * delivered.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupMembersRequest<T> extends ApiRequest<T> {

    public GroupMembersRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
