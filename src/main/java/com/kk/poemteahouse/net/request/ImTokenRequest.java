/*
 * Same as ApiRequest: the uid in the header is the user signed in when the request is constructed.
 */
package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class ImTokenRequest<T> extends ApiRequest<T> {

    public ImTokenRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
