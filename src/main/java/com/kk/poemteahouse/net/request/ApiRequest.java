package com.kk.poemteahouse.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.util.AppContextHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A GET to the BBS API. The JSON answer is parsed with Gson into the type that the listener
 * declares in Response.Listener&lt;T&gt;; with no listener nothing is parsed. The id of the user
 * signed in when the request is made goes in the header uid.
 */
public class ApiRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final Type responseType;
    private final UserAccount user = AccountManager.getInstance(AppContextHolder.appContext).getCurrentUser();

    public ApiRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.responseType = listener == null ? null : listenerType(listener.getClass());
        setShouldCache(false);
    }

    /** The T of the Response.Listener&lt;T&gt; that the class or one of its supertypes implements. */
    private static Type listenerType(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Response.Listener.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    public void send() {
        RequestQueueHolder.getQueue().add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (user != null) {
            headers.put("uid", user.getUserId());
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        if (responseType == null) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        }
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = new Gson().fromJson(json, responseType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
