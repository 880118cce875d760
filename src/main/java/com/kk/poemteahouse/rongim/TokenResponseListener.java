/*
 * Handles the token request's reply: a status of 200 with a non-empty token stores the token and
 * posts MSG_TOKEN_OK, so the manager connects.
 */
package com.kk.poemteahouse.rongim;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poemteahouse.net.netbean.RongImTokenRet;

class TokenResponseListener implements Response.Listener<RongImTokenRet> {

    final ImTokenManager manager;

    TokenResponseListener(ImTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(RongImTokenRet response) {
        if (response != null) {
            if (response.getStatus() == 200) {
                RongImTokenRet.Token token = response.getData();
                if (token != null) {
                    if (!TextUtils.isEmpty(token.getToken())) {
                        ImTokenStore.saveToken(manager.appContext, token.getToken());
                        manager.mHandler.sendEmptyMessage(ImTokenManager.MSG_TOKEN_OK);
                    }
                }
            } else {
                // Any non-200 status requests a new token after 100 ms without checking
                // retryCount; a 200 reply with no token, or a null reply, does nothing.
                manager.mHandler.sendEmptyMessageDelayed(ImTokenManager.MSG_REQUEST_TOKEN, 100);
            }
        }
    }
}
