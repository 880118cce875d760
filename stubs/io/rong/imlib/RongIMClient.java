// Stand-in for the Rong IM SDK's RongIMClient: the callback, listener and code types of the IM
// client. The client's state lives in io.rong.imkit.RongIM; its server side in ImServer.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.TypingStatus;

import java.util.Collection;

public final class RongIMClient {

    private static TypingStatusListener typingStatusListener;

    private RongIMClient() {
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        typingStatusListener = listener;
    }

    /** The registered typing listener, or null; for the IM client. */
    public static TypingStatusListener getTypingStatusListener() {
        return typingStatusListener;
    }

    /** Hears who types in a conversation of the connected user; an empty set: nobody now. */
    public interface TypingStatusListener {

        void onTypingStatusChanged(Conversation.ConversationType type, String targetId,
                Collection<TypingStatus> typingStatusSet);
    }

    /** The answer of an asynchronous call; it arrives on the main thread. */
    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** The answer of connect: onSuccess gets the user id the token was issued for. */
    public abstract static class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();
    }

    /** Why a call failed. The values are the stand-in's own. */
    public enum ErrorCode {
        /** The call needs a connected user and there is none. */
        NOT_CONNECTED(30001),
        /** A conversation type, target id or notification status is missing. */
        PARAMETER_ERROR(33003);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE,
            CONNECTED,
            CONNECTING,
            DISCONNECTED,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT,
            SERVER_INVALID
        }
    }

    public interface OnReceiveMessageListener {

        /** @param left how many received messages are still to come in this batch */
        boolean onReceived(Message message, int left);
    }
}
