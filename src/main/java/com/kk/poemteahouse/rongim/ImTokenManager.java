/*
 * Gets an IM token and connects the IM client with it, driving each step through TokenHandler
 * messages. If no token is stored, connect posts MSG_REQUEST_TOKEN. If one is stored and the
 * client is neither connected nor connecting, it calls RongIM.connect. A successful token response
 * saves the token and posts MSG_TOKEN_OK, which calls connect again. Connection callbacks come
 * back as MSG_CONNECTED or MSG_ERROR and reach the listener on the handler's thread.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.net.request.ImTokenRequest;

import io.rong.imkit.RongIM;

import java.lang.ref.WeakReference;

public class ImTokenManager {

    private static ImTokenManager instance;
    private final String tokenUrl = "api/im/getToken.do";

    /** 获取标识 */
    static final int MSG_REQUEST_TOKEN = 10011;
    static final int MSG_TOKEN_OK = 10012;

    /** 连接状态 */
    static final int MSG_CONNECTED = 1002;
    static final int MSG_ERROR = 1003;

    /**
     * Counts token requests; the retry callbacks stop retrying once it exceeds 3.
     */
    int retryCount;
    TokenHandler mHandler;
    Context appContext;
    TokenListener listener;

    /**
     * 获取单例
     *
     * @return
     */
    public static ImTokenManager getInstance(Context context) {
        if (null == instance) {
            instance = new ImTokenManager(context);
        }
        return instance;
    }

    public ImTokenManager(Context context) {
        appContext = context.getApplicationContext();
        // The Handler binds to the looper of the thread that creates the manager, so that thread
        // must have a looper.
        mHandler = new TokenHandler(this);
    }

    /**
     * 设置融云连接状态监听器
     *
     * @param listener 融云连接状态监听器
     */
    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    /**
     * 连接融云的IM服务
     */
    public void connect() {
        // Without a logged-in user the call returns with nothing queued.
        if (AccountManager.getInstance(appContext).isLoggedIn()) {
            if (TextUtils.isEmpty(ImTokenStore.getToken(appContext))) {
                // A request already waiting in the queue is not queued again, so repeated connect
                // calls issue one request.
                if (!mHandler.hasMessages(MSG_REQUEST_TOKEN)) {
                    mHandler.sendEmptyMessage(MSG_REQUEST_TOKEN);
                }
            } else {
                io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus status =
                        RongIM.getInstance().getCurrentConnectionStatus();
                // Avoids starting a second connection attempt while one is open or in progress.
                if (!status.equals(io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) &&
                        !status.equals(io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
                    RongIM.connect(ImTokenStore.getCachedToken(), new TokenConnectCallback(this));
                }
            }
        }
    }

    /**
     * 请求融云的IM通信凭证
     */
    private void requestToken() {
        // Incremented before the request goes out, so with the callbacks' <= 3 checks a timeout or
        // incorrect token is retried until four requests have been made.
        retryCount++;
        new ImTokenRequest("https://bbs.example/" + tokenUrl, new TokenResponseListener(this), new TokenErrorListener(this)).send();
    }

    /**
     * 内部类
     */
    static class TokenHandler extends Handler {

        private WeakReference<ImTokenManager> ownerRef;

        public TokenHandler(ImTokenManager owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the manager has been collected are ignored.
            ImTokenManager owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case MSG_REQUEST_TOKEN:
                        owner.requestToken();
                        break;
                    case MSG_TOKEN_OK:
                        owner.connect();
                        break;
                    case MSG_CONNECTED:
                        if (owner.listener != null) owner.listener.onConnected();
                        break;
                    case MSG_ERROR:
                        if (owner.listener != null) {
                            int errorCode = msg.arg1;
                            owner.listener.onError(errorCode);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 融云连接状态监听器
     */
    public interface TokenListener {
        void onConnected();
        void onError(int errorCode);
    }
}
