package com.kk.poemteahouse.net.request;

import com.android.volley.Response;

public class GroupInfoRequest2<T> extends ApiRequest<T> {

    public GroupInfoRequest2(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
