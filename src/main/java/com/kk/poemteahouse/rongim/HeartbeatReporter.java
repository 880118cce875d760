/*
 * Turns IM connection states into heartbeat requests to the server, sending an online or offline
 * code as the "off" query parameter.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;

import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.net.request.GroupActionRequest;
import com.kk.poemteahouse.util.NetworkUtils;
import com.kk.poemteahouse.util.UrlBuilder;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

public class HeartbeatReporter {

    private static final String HEARTBEAT_PATH = "api/profile/heartbeat.do";
    private static final int STATUS_OFFLINE = 1;
    private static final int STATUS_ONLINE = 2;

    /**
     * CONNECTED sends 2 and the five failure states send 1; any other state, such as CONNECTING,
     * sends nothing.
     */
    public static void reportStatus(Context context, ConnectionStatus status) {
        if (status.equals(ConnectionStatus.CONNECTED)) {
            sendHeartbeat(context, STATUS_ONLINE);
        } else if (status.equals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            sendHeartbeat(context, STATUS_OFFLINE);
        } else if (status.equals(ConnectionStatus.NETWORK_UNAVAILABLE)) {
            sendHeartbeat(context, STATUS_OFFLINE);
        } else if (status.equals(ConnectionStatus.DISCONNECTED)) {
            sendHeartbeat(context, STATUS_OFFLINE);
        } else if (status.equals(ConnectionStatus.TOKEN_INCORRECT)) {
            sendHeartbeat(context, STATUS_OFFLINE);
        } else if (status.equals(ConnectionStatus.SERVER_INVALID)) {
            sendHeartbeat(context, STATUS_OFFLINE);
        }
    }

    /**
     * Sends the offline code whatever the current connection state is.
     */
    public static void reportOffline(Context context) {
        sendHeartbeat(context, STATUS_OFFLINE);
    }

    private static void sendHeartbeat(Context context, int status) {
        // Skipped silently when there is no network or no logged-in user, so a heartbeat can be
        // lost with no retry.
        if (NetworkUtils.isNetworkAvailable(context) && AccountManager.getInstance(context).isLoggedIn()) {
            // For a disconnected status the URL gets off=1.
            String urlString = UrlBuilder.appendParam("http://bbs.example/" + HEARTBEAT_PATH, "off", Integer.toString(status));
            new GroupActionRequest(urlString, null, null).send();
        }
    }

}
