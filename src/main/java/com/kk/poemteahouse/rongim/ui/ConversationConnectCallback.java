/*
 * Receives the result of a RongIMClient connect attempt made for a ConversationActivity; only
 * success leads anywhere, through onConnected, which opens the activity's conversation.
 */
package com.kk.poemteahouse.rongim.ui;

import io.rong.imlib.RongIMClient;

class ConversationConnectCallback extends RongIMClient.ConnectCallback {
    final ConversationActivity activity;

    ConversationConnectCallback(ConversationActivity activity) {
        this.activity = activity;
    }

    /**
     * 连接融云成功
     */
    @Override
    public void onSuccess(String userId) {
        onConnected(userId);
    }

    /**
     * 连接融云失败
     */
    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {

    }

    /**
     * Token 错误
     */
    @Override
    public void onTokenIncorrect() {

    }

    /**
     * Reads conversationType and targetId from the activity when the callback fires, so both must
     * be set before the connection completes.
     */
    public void onConnected(String userId) {
        activity.enterConversation(activity.conversationType, activity.targetId);
    }

}
