/*
 * Receives the result of a RongIMClient connect attempt made for a ConversationListActivity.
 * Success shows the conversation list, while a connect error or a rejected token is only logged
 * under the CListActivity tag.
 */
package com.kk.poemteahouse.rongim.ui;

import android.util.Log;

import io.rong.imlib.RongIMClient;

class ConversationListConnectCallback extends RongIMClient.ConnectCallback {
    final ConversationListActivity activity;

    ConversationListConnectCallback(ConversationListActivity activity) {
        this.activity = activity;
    }

    /**
     * 连接融云成功
     */
    @Override
    public void onSuccess(String userId) {
        onConnectSuccess(userId);
    }

    /**
     * 连接融云失败
     */
    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        Log.d("CListActivity", "onError: -----------err :" + errorCode);
    }

    /**
     * Token 错误
     */
    @Override
    public void onTokenIncorrect() {
        Log.d("CListActivity", "onTokenIncorrect: ---------------");
    }

    /**
     * Called from onSuccess. It logs the connected user id, then asks the activity to display its
     * conversation list.
     */
    public void onConnectSuccess(String userId) {
        Log.d("CListActivity", "onSuccess: --------------- userId:" + userId);
        activity.showConversationList();
    }
}
