package com.kk.poemteahouse.rongim;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;

class TokenErrorListener implements Response.ErrorListener {

    final ImTokenManager manager;

    TokenErrorListener(ImTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Timeouts retry after 100 ms while retryCount is at most 3, then report -10003.
        // Any other error reports -10002 at once. The listener is called directly here, not
        // through mHandler.
        if (error instanceof TimeoutError) {
            if (manager.retryCount <= 3) {
                manager.mHandler.sendEmptyMessageDelayed(ImTokenManager.MSG_REQUEST_TOKEN, 100);
            } else {
                if (manager.listener != null) {
                    manager.listener.onError(-10003);
                }
            }
        } else {
            if (manager.listener != null) {
                manager.listener.onError(-10002);
            }
        }
    }
}
