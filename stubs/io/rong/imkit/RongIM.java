// Stand-in for the Rong IM SDK's RongIM: in-process, state in memory. Its server side is
// io.rong.imlib.ImServer.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.ImServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.TypingStatus;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM client. It keeps, in memory, the connection status, each signed-in user's conversations
 * with their messages, unread counts and notification statuses, the user and group info given to
 * it, and the registered listeners and providers. Data is touched on the main thread only, and
 * every callback arrives there.
 */
public class RongIM {

    private static RongIM instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private volatile String currentUserId;
    private final Map<String, UserData> users = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, Group> groupInfoCache = new HashMap<>();
    /** Conversation key to the ids of the users typing in it. */
    private final Map<String, Set<String>> typing = new HashMap<>();

    private RongIMClient.ConnectionStatusListener connectionStatusListener;
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private OnSendMessageListener sendMessageListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private final Set<Conversation.ConversationType> unreadCountTypes = EnumSet.noneOf(Conversation.ConversationType.class);
    private ConversationBehaviorListener conversationBehaviorListener;
    private ConversationListBehaviorListener conversationListBehaviorListener;
    private UserInfoProvider userInfoProvider;
    private boolean cacheProvidedUserInfo;
    private GroupInfoProvider groupInfoProvider;
    private boolean cacheProvidedGroupInfo;
    private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> inputExtensions =
            new EnumMap<>(Conversation.ConversationType.class);
    private final List<Runnable> changeWatchers = new ArrayList<>();

    /** One conversation of one user. */
    private static final class Record {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Record(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    /** What the client keeps for one signed-in user. */
    private static final class UserData {
        final Map<String, Record> conversations = new LinkedHashMap<>();
        final Map<String, Conversation.ConversationNotificationStatus> notificationStatuses = new HashMap<>();
    }

    private RongIM() {
        ImServer.attach(new ServerLink());
    }

    /** Starts the IM client; the application calls it once. */
    public static void init(Context context) {
        getInstance();
        RongContext.init(context);
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /**
     * Connects with a token from ImServer.issueToken: status CONNECTING then CONNECTED and
     * onSuccess(userId), or TOKEN_INCORRECT and onTokenIncorrect() for a token it did not issue.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = getInstance();
        im.status = ConnectionStatus.CONNECTING;
        im.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                im.doConnect(token, callback);
            }
        });
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        getInstance().connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        getInstance().receiveMessageListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        getInstance().conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        getInstance().conversationListBehaviorListener = listener;
    }

    /** @param isCacheUserInfo keep what the provider answers, so it is asked once per user */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongIM im = getInstance();
        im.userInfoProvider = provider;
        im.cacheProvidedUserInfo = isCacheUserInfo;
    }

    /** @param isCacheGroupInfo keep what the provider answers, so it is asked once per group */
    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongIM im = getInstance();
        im.groupInfoProvider = provider;
        im.cacheProvidedGroupInfo = isCacheGroupInfo;
    }

    /** Replaces the input extensions offered in conversations of the type. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type,
            InputProvider.ExtendProvider[] providers) {
        getInstance().inputExtensions.put(type, new ArrayList<>(Arrays.asList(providers)));
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /**
     * The listener hears the total unread count of the conversations of the given types: now, and
     * after every change.
     */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
            Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes.clear();
        unreadCountTypes.addAll(Arrays.asList(types));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportUnreadCount();
            }
        });
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Disconnects; the status listener hears DISCONNECTED if the client was connected or connecting. */
    public void logout() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING) {
                    ImServer.close();
                    currentUserId = null;
                    changeStatus(ConnectionStatus.DISCONNECTED);
                    reportUnreadCount();
                    notifyChanged();
                }
            }
        });
    }

    /** Opens the group's conversation screen. */
    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    /** Opens rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Newer info for a user, shown from now on in place of what the provider answers. */
    public void refreshUserInfoCache(final UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                userInfoCache.put(userInfo.getUserId(), userInfo);
                notifyChanged();
            }
        });
    }

    /** Newer info for a group, shown from now on in place of what the provider answers. */
    public void refreshGroupInfoCache(final Group group) {
        if (group == null || group.getId() == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                groupInfoCache.put(group.getId(), group);
                notifyChanged();
            }
        });
    }

    /** The connected user's conversations that hold messages, newest first. */
    public void getConversationList(final RongIMClient.ResultCallback<List<Conversation>> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserData data = currentData();
                if (data == null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                    return;
                }
                List<Record> records = new ArrayList<>();
                for (Record record : data.conversations.values()) {
                    if (!record.messages.isEmpty()) {
                        records.add(record);
                    }
                }
                Collections.sort(records, (a, b) -> Long.compare(latest(b).getSentTime(), latest(a).getSentTime()));
                List<Conversation> list = new ArrayList<>();
                for (Record record : records) {
                    list.add(new Conversation(record.type, record.targetId, latest(record), record.unread,
                            notificationStatus(data, record.type, record.targetId)));
                }
                callback.onSuccess(list);
            }
        });
    }

    /** Up to count newest messages of the conversation, newest first. */
    public void getLatestMessages(final Conversation.ConversationType type, final String targetId, final int count,
            final RongIMClient.ResultCallback<List<Message>> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserData data = currentData();
                if (data == null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                    return;
                }
                if (type == null || targetId == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                    return;
                }
                List<Message> list = new ArrayList<>();
                Record record = data.conversations.get(key(type, targetId));
                if (record != null) {
                    for (int i = record.messages.size() - 1; i >= 0 && list.size() < count; i--) {
                        list.add(record.messages.get(i));
                    }
                }
                callback.onSuccess(list);
            }
        });
    }

    /** Marks the conversation's messages read; callback may be null. */
    public void clearMessagesUnreadStatus(final Conversation.ConversationType type, final String targetId,
            final RongIMClient.ResultCallback<Boolean> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserData data = currentData();
                if (data == null) {
                    if (callback != null) {
                        callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                    }
                    return;
                }
                Record record = data.conversations.get(key(type, targetId));
                if (record != null && record.unread > 0) {
                    record.unread = 0;
                    reportUnreadCount();
                    notifyChanged();
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    /** NOTIFY unless set to DO_NOT_DISTURB for the connected user. */
    public void getConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
            final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserData data = currentData();
                if (data == null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                } else if (type == null || targetId == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                } else {
                    callback.onSuccess(notificationStatus(data, type, targetId));
                }
            }
        });
    }

    /** Stores the status for the connected user and answers the status now in force. */
    public void setConversationNotificationStatus(final Conversation.ConversationType type, final String targetId,
            final Conversation.ConversationNotificationStatus notificationStatus,
            final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UserData data = currentData();
                if (data == null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                } else if (type == null || targetId == null || notificationStatus == null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                } else {
                    data.notificationStatuses.put(key(type, targetId), notificationStatus);
                    callback.onSuccess(notificationStatus);
                }
            }
        });
    }

    // ---- Used by the stand-in's own screens (io.rong.imkit.fragment); call on the main thread. ----

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** The cached info for the user, else the provider's answer, else null. */
    public UserInfo findUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheProvidedUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** The cached info for the group, else the provider's answer, else null. */
    public Group findGroupInfo(String groupId) {
        if (groupId == null) {
            return null;
        }
        Group group = groupInfoCache.get(groupId);
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheProvidedGroupInfo) {
                groupInfoCache.put(groupId, group);
            }
        }
        return group;
    }

    /**
     * Sends a message from the connected user: the send listener may replace it (null cancels),
     * then it is stored as a SEND message and the listener hears onSent. Returns the stored message,
     * or null when cancelled or not connected.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return null;
            }
        }
        UserData data = currentData();
        if (data == null) {
            if (sendMessageListener != null) {
                sendMessageListener.onSent(message, SentMessageErrorCode.NOT_CONNECTED);
            }
            return null;
        }
        long now = System.currentTimeMillis();
        message.setSentTime(now);
        message.setReceivedTime(now);
        record(data, message.getConversationType(), message.getTargetId()).messages.add(message);
        notifyChanged();
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, null);
        }
        return message;
    }

    /**
     * The watcher runs on the main thread after a message is sent, received or read, after user or
     * group info is refreshed, and after a successful connect, a logout or a kick.
     */
    public void addChangeWatcher(Runnable watcher) {
        changeWatchers.add(watcher);
    }

    public void removeChangeWatcher(Runnable watcher) {
        changeWatchers.remove(watcher);
    }

    // ---- internals ----

    private void doConnect(String token, RongIMClient.ConnectCallback callback) {
        if (currentUserId != null) {
            ImServer.close();
            currentUserId = null;
        }
        changeStatus(ConnectionStatus.CONNECTING);
        String userId = ImServer.open(token);
        if (userId == null) {
            changeStatus(ConnectionStatus.TOKEN_INCORRECT);
            callback.onTokenIncorrect();
            return;
        }
        currentUserId = userId;
        if (!users.containsKey(userId)) {
            users.put(userId, new UserData());
        }
        changeStatus(ConnectionStatus.CONNECTED);
        callback.onSuccess(userId);
        reportUnreadCount();
        notifyChanged();
    }

    /** Stores an incoming message for the user it was delivered to, then tells the listeners. */
    private void receive(String userId, Message message) {
        UserData data = users.get(userId);
        if (data == null) {
            data = new UserData();
            users.put(userId, data);
        }
        if (message.getTargetId() == null && message.getConversationType() != Conversation.ConversationType.GROUP) {
            message.setTargetId(message.getSenderUserId());
        }
        long now = System.currentTimeMillis();
        if (message.getSentTime() == 0) {
            message.setSentTime(now);
        }
        message.setReceivedTime(now);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        Record record = record(data, message.getConversationType(), message.getTargetId());
        record.messages.add(message);
        record.unread++;
        if (userId.equals(currentUserId)) {
            if (receiveMessageListener != null) {
                // The second argument is always 0 in this stub. In the Rong SDK it gives how many
                // messages are still left to arrive in the same batch.
                receiveMessageListener.onReceived(message, 0);
            }
            reportUnreadCount();
            notifyChanged();
        }
    }

    private void changeStatus(ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    private void reportUnreadCount() {
        if (unreadCountListener == null) {
            return;
        }
        int count = 0;
        UserData data = currentData();
        if (data != null) {
            for (Record record : data.conversations.values()) {
                if (unreadCountTypes.contains(record.type)) {
                    count += record.unread;
                }
            }
        }
        unreadCountListener.onMessageIncreased(count);
    }

    private void notifyChanged() {
        for (Runnable watcher : new ArrayList<>(changeWatchers)) {
            watcher.run();
        }
    }

    private UserData currentData() {
        String userId = currentUserId;
        return userId == null ? null : users.get(userId);
    }

    private static Record record(UserData data, Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Record record = data.conversations.get(key);
        if (record == null) {
            record = new Record(type, targetId);
            data.conversations.put(key, record);
        }
        return record;
    }

    private static Message latest(Record record) {
        return record.messages.get(record.messages.size() - 1);
    }

    private static Conversation.ConversationNotificationStatus notificationStatus(UserData data,
            Conversation.ConversationType type, String targetId) {
        Conversation.ConversationNotificationStatus stored = data.notificationStatuses.get(key(type, targetId));
        return stored == null ? Conversation.ConversationNotificationStatus.NOTIFY : stored;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The cloud's calls, arriving on any thread, handled on the main thread. */
    private final class ServerLink implements ImServer.Client {

        @Override
        public void onDeliver(final Message message) {
            final String userId = ImServer.getConnectedUserId();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(userId, message);
                }
            });
        }

        @Override
        public void onKicked() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentUserId = null;
                    changeStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                    reportUnreadCount();
                    notifyChanged();
                }
            });
        }

        @Override
        public void onTyping(final Conversation.ConversationType type, final String targetId, final String userId,
                final boolean isTyping) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Set<String> set = typing.computeIfAbsent(key(type, targetId), k -> new LinkedHashSet<>());
                    if (isTyping) {
                        set.add(userId);
                    } else {
                        set.remove(userId);
                    }
                    RongIMClient.TypingStatusListener listener = RongIMClient.getTypingStatusListener();
                    if (listener != null) {
                        List<TypingStatus> list = new ArrayList<>();
                        for (String id : set) {
                            list.add(new TypingStatus(id));
                        }
                        listener.onTypingStatusChanged(type, targetId, list);
                    }
                }
            });
        }

        @Override
        public void onReset() {
            mainHandler.removeCallbacksAndMessages(null);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    currentUserId = null;
                    status = ConnectionStatus.DISCONNECTED;
                    users.clear();
                    userInfoCache.clear();
                    groupInfoCache.clear();
                    typing.clear();
                }
            });
        }
    }

    // ---- listener and provider types ----

    public interface ConversationBehaviorListener {

        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {

        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    public interface OnReceiveUnreadCountChangedListener {

        /** @param count the total unread count of the types it was registered for */
        void onMessageIncreased(int count);
    }

    public interface UserInfoProvider {

        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {

        Group getGroupInfo(String groupId);
    }

    public interface OnSendMessageListener {

        /** May return another message to send instead, or null to cancel. */
        Message onSend(Message message);

        /** @param errorCode null when the message was sent */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        /** No user is connected. */
        NOT_CONNECTED
    }
}
