/*
 * Bridges RongIM events to the app through one shared instance. Construction registers it as the
 * conversation, conversation-list, user-info, group-info and connection listener; it becomes the
 * receive, send and unread-count listener only when registerMessageListeners is called. Click
 * handlers send portrait and conversation taps to profile, system-message, group-chat or
 * group-detail screens and return true when they consume the tap. A received kick message gives
 * its group a negative join flag in GroupChatState, and a later tap on that group opens its detail
 * page. User and group lookups go to ImInfoCache, and connection changes are reported and can
 * force a logout.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.kk.poemteahouse.activity.ImGroupChatDetailActivity;
import com.kk.poemteahouse.activity.ImSystemMessageActivity;
import com.kk.poemteahouse.activity.MineInfoActivity;
import com.kk.poemteahouse.activity.NetUserInfoActivity;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.data.im.GroupChatState;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.rongim.message.RongIMApproveGroupMessage;
import com.kk.poemteahouse.rongim.message.RongIMKickGroupMessage;
import com.kk.poemteahouse.rongim.message.RongIMSystemMessage;
import com.kk.poemteahouse.util.SoundPrefs;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class ImEventHandler implements RongIM.ConversationBehaviorListener, RongIM.ConversationListBehaviorListener,
        RongIMClient.OnReceiveMessageListener, RongIM.OnReceiveUnreadCountChangedListener, RongIM.UserInfoProvider,
        RongIM.GroupInfoProvider, RongIMClient.ConnectionStatusListener, RongIM.OnSendMessageListener {

    private static final String TAG = ImEventHandler.class.getSimpleName();

    /**
     * Created lazily by getInstance; the first caller's context decides which application context
     * is held.
     */
    private static ImEventHandler instance;

    /**
     * Holds the application context rather than an activity, which is why intents started through
     * this field add FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Later calls ignore their context argument, because the instance is built only once, with the
     * first one.
     */
    public static ImEventHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (ImEventHandler.class) {
                if (instance == null) {
                    instance = new ImEventHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Constructing also registers this object with RongIM, so each call of this public constructor
     * registers the new object again.
     */
    public ImEventHandler(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    public void init() {
        registerListeners();
    }

    /**
     * Only UI and lookup listeners are set here; message receive, send and unread-count listeners
     * are set by registerMessageListeners.
     */
    private void registerListeners() {
        RongIM.setConversationBehaviorListener(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setUserInfoProvider(this, false);
        RongIM.setGroupInfoProvider(this, false);
        setupInputProviders();
        RongIM.setConnectionStatusListener(this);
    }

    /**
     * Gives private and group chats the same two extensions, image picking and camera, each chat
     * type with its own provider instances.
     */
    private void setupInputProviders() {
        InputProvider.ExtendProvider[] privateProviders = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
        };
        InputProvider.ExtendProvider[] groupProviders = {
                new ImageInputProvider(RongContext.getInstance()),
                new CameraInputProvider(RongContext.getInstance()),
        };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, privateProviders);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, groupProviders);
    }

    /**
     * Must be called separately from init, since this is where the handler becomes the receive,
     * send and unread-count listener; unread changes are watched across private, group and system
     * conversations.
     */
    public void registerMessageListeners() {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.getInstance().setSendMessageListener(this);
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this,
                new Conversation.ConversationType[]{
                        Conversation.ConversationType.PRIVATE,
                        Conversation.ConversationType.GROUP,
                        Conversation.ConversationType.SYSTEM,
                });
    }

    /**
     * Opens the user's own profile screen when the tapped portrait belongs to the logged-in user,
     * and the network profile screen otherwise. Null users, empty ids and system conversations
     * return false, leaving the tap unconsumed.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        Log.e(TAG, "onUserPortraitClick: -------------");
        if (userInfo != null && !conversationType.equals(Conversation.ConversationType.SYSTEM)
                && !TextUtils.isEmpty(userInfo.getUserId())) {
            AccountManager mgr = AccountManager.getInstance(context);
            if (mgr.isLoggedIn()) {
                UserAccount account = mgr.getCurrentUser();
                if (userInfo.getUserId().equals(account.getUserId())) {
                    context.startActivity(new Intent(context, MineInfoActivity.class));
                    return true;
                }
            }
            boolean isPrivate = conversationType.equals(Conversation.ConversationType.PRIVATE);
            // A missing portrait becomes an empty string, so the extra is never null.
            String userPortrait = userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString();
            // The fromConversation extra is true only for private chats; tapping a member inside a
            // group chat passes false.
            startUserInfoActivity(userInfo.getUserId(), userInfo.getName(), userPortrait, isPrivate);
            return true;
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    /**
     * Looks at the tapped conversation's last message first. A system message clears the system
     * unread status and opens the system message list. An approval with op 1 opens that group's
     * chat. Approval and kick messages are always consumed, even when nothing is opened.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        Log.e(TAG, "onConversationClick: -----------------");
        MessageContent msg = uiConversation.getMessageContent();
        if (msg instanceof RongIMSystemMessage) {
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM,
                    uiConversation.getConversationSenderId(), null);
            context.startActivity(new Intent(context, ImSystemMessageActivity.class));
            return true;
        }
        if (msg instanceof RongIMApproveGroupMessage) {
            RongIMApproveGroupMessage message = (RongIMApproveGroupMessage) msg;
            if(message.getOp() == 1){
                String groupId = message.getGroupId();
                if(!TextUtils.isEmpty(groupId)){
                    RongIM.getInstance().startGroupChat(context, groupId, "");
                }
            }
            return true;
        }
        if (msg instanceof RongIMKickGroupMessage) {
            return true;
        }
        // For other group conversations, no flag, or a flag of zero or more, falls through to
        // return false and leaves the tap unconsumed.
        if (uiConversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
            String groupId = uiConversation.getConversationTargetId();
            if (!TextUtils.isEmpty(groupId)) {
                // a negative flag (set e.g. after a kick) opens the group detail page instead of the chat
                Integer flag = GroupChatState.groupJoinFlags.get(groupId);
                if (flag != null && flag < 0) {
                    // A placeholder group carrying only the id, with a single-space name;
                    // startGroupChatDetail marks it to load its full data from the network.
                    Group group = new Group();
                    group.setGroupId(groupId);
                    group.setName(" ");
                    startGroupChatDetail(group, flag);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first message seen while hasImActivity is false marks IM as active and sends one local
     * broadcast; later messages skip this block while the flag stays true. Kick messages with a
     * group id set that group's join flag to -1 and return true; other messages return false.
     */
    @Override
    public boolean onReceived(Message message, int left) {
        if (!GroupChatState.hasImActivity) {
            GroupChatState.hasImActivity = true;
            SoundPrefs.markImActive(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_im_message_received"));
        }
        MessageContent msg = message.getContent();
        if (msg instanceof RongIMKickGroupMessage) {
            RongIMKickGroupMessage kickMessage = (RongIMKickGroupMessage) msg;
            if(!TextUtils.isEmpty(kickMessage.getGroupId())) {
                GroupChatState.groupJoinFlags.put(kickMessage.getGroupId(), -1);
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the same first-activity marking as onReceived, then passes the message through
     * unchanged.
     */
    @Override
    public Message onSend(Message message) {
        if (!GroupChatState.hasImActivity) {
            GroupChatState.hasImActivity = true;
            SoundPrefs.markImActive(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_im_message_received"));
        }
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        return false;
    }

    /**
     * The two fixed ids get a user whose name is the same text, with no portrait, and skip the
     * cache; every other non-empty id goes to ImInfoCache, which can return a placeholder while it
     * fetches.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (userId.equals("好友通知")) {
                return new UserInfo(userId, "好友通知", null);
            } else if (userId.equals("群聊通知")) {
                return new UserInfo(userId, "群聊通知", null);
            }
            return ImInfoCache.getUserInfo(context, userId);
        }
        return null;
    }

    /**
     * Returns null for an empty id, and also from ImInfoCache while the group is not cached yet.
     */
    @Override
    public io.rong.imlib.model.Group getGroupInfo(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        return ImInfoCache.getGroupInfo(context, groupId);
    }

    /**
     * Every status change is reported and restarts the connection monitor. Being kicked offline by
     * another client then stops the monitor, undoing that restart, logs out of RongIM and sends a
     * local forced-offline broadcast.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        HeartbeatReporter.reportStatus(context, status);
        ConnectionMonitor.getInstance(context).restart();
        if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            ConnectionMonitor.getInstance(context).stop();
            RongIM.getInstance().logout();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_forced_offline"));
        }
    }

    /**
     * Uses a global Context broadcast, unlike the local broadcasts elsewhere in this class, so
     * receivers must register through a Context rather than LocalBroadcastManager.
     */
    @Override
    public void onMessageIncreased(int count) {
        Intent intent = new Intent("broadcast_im_unread_count");
        intent.putExtra("bbs_param_im_unread_count", count);
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing for an empty id.
     */
    private void startUserInfoActivity(String fuid, String nickName, String portrait, boolean fromConversation) {
        if (!TextUtils.isEmpty(fuid)) {
            Intent intent = new Intent(context, NetUserInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bbs_param_user_id", fuid);
            intent.putExtra("bbs_param_user_nickname", nickName);
            intent.putExtra("bbs_param_user_portrait", portrait);
            intent.putExtra("bbs_param_from_conversation", fromConversation);
            context.startActivity(intent);
        }
    }

    /**
     * Sets shouldLoadFromNetwork to 1 on the passed group before parceling it, so the caller's
     * object is changed as well.
     */
    private void startGroupChatDetail(Group group, int flag) {
        Intent intent = new Intent(context, ImGroupChatDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bbs_param_join_group_chat_flag", flag);
        Bundle bundle = new Bundle();
        group.setShouldLoadFromNetwork(1);
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
