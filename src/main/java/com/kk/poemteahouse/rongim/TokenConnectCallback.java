/*
 * Receives the outcome of RongIM.connect for an ImTokenManager and turns it into handler messages
 * on the manager. Success sets up the message listeners, the user cache and the heartbeat monitor.
 * Failures become MSG_ERROR with a code in arg1, and an incorrect token triggers a fresh token
 * request.
 */
package com.kk.poemteahouse.rongim;

import android.net.Uri;
import android.os.Message;

import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.image.AvatarUrls;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

class TokenConnectCallback extends io.rong.imlib.RongIMClient.ConnectCallback {

    final ImTokenManager manager;

    TokenConnectCallback(ImTokenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String userId) {
        this.onTokenReceived(userId);
    }

    /**
     * Registers the message listeners, caches the current user's id, name and avatar, starts the
     * heartbeat monitor, and then notifies the listener. Requires a logged-in user, because
     * getCurrentUser() is used directly.
     */
    public void onTokenReceived(String userId) {
        ImEventHandler.getInstance(manager.appContext.getApplicationContext()).registerMessageListeners();
        UserAccount user = AccountManager.getInstance(manager.appContext).getCurrentUser();
        // The user's avatar value is turned into a URL and parsed into the Uri that the IM user
        // cache stores.
        String avatarUrl = AvatarUrls.getUrl(user.getAvatar());
        UserInfo userInfo = new UserInfo(user.getUserId(), user.getName(), Uri.parse(avatarUrl));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        ConnectionMonitor.getInstance(manager.appContext).start();
        // The message is posted only if a listener is set now; the handler checks again when it
        // runs.
        if (manager.listener != null) {
            manager.mHandler.sendEmptyMessage(ImTokenManager.MSG_CONNECTED);
        }
    }

    @Override
    public void onError(io.rong.imlib.RongIMClient.ErrorCode errorCode) {
        if (manager.listener != null) {
            // arg1 carries the error code value.
            Message msg = manager.mHandler.obtainMessage(ImTokenManager.MSG_ERROR);
            msg.arg1 = errorCode.getValue();
            msg.sendToTarget();
        }
    }

    @Override
    public void onTokenIncorrect() {
        // Requests a new token after 100 ms. Since requestToken increments retryCount, the fourth
        // request's failure lands here with a count of 4 and reports -10001 instead.
        if (manager.retryCount <= 3) {
            manager.mHandler.sendEmptyMessageDelayed(ImTokenManager.MSG_REQUEST_TOKEN, 100);
        } else {
            if (manager.listener != null) {
                Message msg = manager.mHandler.obtainMessage(ImTokenManager.MSG_ERROR);
                msg.arg1 = -10001;
                msg.sendToTarget();
            }
        }
    }
}
