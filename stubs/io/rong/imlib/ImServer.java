// Stand-in for the Rong IM cloud: the server side of the in-process IM stand-in. It issues tokens,
// holds one client session, and delivers messages and kick-offline notices to that client.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The "cloud" of the IM stand-in, in the same JVM as the app. The API server stand-in's getToken
 * endpoint calls {@link #issueToken}; tests call {@link #deliver}, {@link #kickOffline} and
 * {@link #reset}. The client (io.rong.imkit.RongIM) attaches itself through {@link Client}.
 */
public final class ImServer {

    /** What the cloud calls on the client. Implemented by the IM client; not for app code. */
    public interface Client {

        void onDeliver(Message message);

        void onKicked();

        void onTyping(Conversation.ConversationType type, String targetId, String userId, boolean typing);

        void onReset();
    }

    private static final Map<String, String> usersByToken = new HashMap<>();
    private static final Map<String, List<Message>> offlineMessages = new HashMap<>();
    private static Client client;
    private static String sessionUserId;

    private ImServer() {
    }

    /** A new token for userId; every token issued stays valid until reset. */
    public static synchronized String issueToken(String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("userId is empty");
        }
        String token = "im-" + UUID.randomUUID();
        usersByToken.put(token, userId);
        return token;
    }

    /** The user signed in on the client, or null when no client is connected. */
    public static synchronized String getConnectedUserId() {
        return sessionUserId;
    }

    /**
     * An incoming message to the connected client: it is stored in its conversation as a
     * received message, the conversation's unread count grows by one, and the receive and
     * unread-count listeners fire on the main thread. The message's conversation type, target
     * id (the group id, or the other party's user id) and sender must be set.
     *
     * @throws IllegalStateException when no client is connected
     */
    public static synchronized void deliver(Message message) {
        if (sessionUserId == null) {
            throw new IllegalStateException("no IM client is connected");
        }
        client.onDeliver(message);
    }

    /**
     * A message to one user: delivered at once if that user is connected, otherwise kept and
     * delivered when the user next connects.
     */
    public static synchronized void deliver(String userId, Message message) {
        if (userId.equals(sessionUserId)) {
            client.onDeliver(message);
        } else {
            offlineMessages.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
        }
    }

    /**
     * userId starts (typing true) or stops typing in the connected user's conversation of the
     * type and target id (a private conversation's target is the other user). Does nothing when
     * no client is connected.
     */
    public static synchronized void setTyping(Conversation.ConversationType type, String targetId, String userId,
            boolean typing) {
        if (sessionUserId != null) {
            client.onTyping(type, targetId, userId, typing);
        }
    }

    /**
     * The connected user signed in elsewhere: the client gets KICKED_OFFLINE_BY_OTHER_CLIENT and
     * is disconnected. Does nothing when no client is connected.
     */
    public static synchronized void kickOffline() {
        if (sessionUserId != null) {
            sessionUserId = null;
            client.onKicked();
        }
    }

    /**
     * Clears the tokens, the kept messages and the session, and has the client drop its data
     * (conversations, messages, notification statuses, user and group info) and return to
     * DISCONNECTED without callbacks. The client's registered listeners and providers stay.
     */
    public static synchronized void reset() {
        usersByToken.clear();
        offlineMessages.clear();
        sessionUserId = null;
        if (client != null) {
            client.onReset();
        }
    }

    /** The client announces itself once it exists. */
    public static synchronized void attach(Client newClient) {
        client = newClient;
    }

    /**
     * Opens the session for a token: the user id it was issued for, or null for an unknown token.
     * Messages kept for that user are delivered right after.
     */
    public static synchronized String open(String token) {
        String userId = token == null ? null : usersByToken.get(token);
        if (userId == null) {
            return null;
        }
        sessionUserId = userId;
        List<Message> kept = offlineMessages.remove(userId);
        if (kept != null) {
            for (Message message : kept) {
                client.onDeliver(message);
            }
        }
        return userId;
    }

    /** Closes the session (logout). */
    public static synchronized void close() {
        sessionUserId = null;
    }
}
