/*
 * Shows one IM conversation whose type, target and title come from the launching URI, with the IM
 * kit's ConversationFragment in the container. onCreate parses the URI, posts the first title
 * update and registers itself as the process-wide typing listener. It then either connects with
 * the stored token or adds the fragment at once. Typing events for this conversation swap the
 * title through runnables posted to the handler. onDestroy unregisters the listener and drops any
 * runnable still queued.
 */
package com.kk.poemteahouse.rongim.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.activity.BaseFragmentActivity;
import com.kk.poemteahouse.rongim.ImTokenStore;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.TypingStatus;
import io.rong.imlib.model.UserInfo;

import java.util.Collection;

/**
 * One conversation, opened by the IM as rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=..
 * Connects with the stored token first when the IM is not connected. The title shows the
 * conversation's title, "typing" while the other side types, and then the other user's name.
 */
public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener,
        RongIMClient.TypingStatusListener {
    /**
     * Set from the URI's last path segment matched against each type's name; it stays null when no
     * type's name matches that segment.
     */
    Conversation.ConversationType conversationType;
    String targetId;
    String title;
    TextView titleView;
    /**
     * Created with the activity on the main thread, so the runnables posted to it run there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_conversation);
        findViewById(R.id.image_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_only_bar_name);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(uri.getLastPathSegment())) {
                conversationType = type;
            }
        }
        targetId = uri.getQueryParameter("targetId");
        title = uri.getQueryParameter("title");
        handler.post(new ConversationTitleRunnable(this));
        RongIMClient.setTypingStatusListener(this);
        String token = ImTokenStore.getToken(this);
        // Connects only when the IM is not connected and a token is stored; otherwise, including a
        // disconnected IM with no token, the fragment is added at once.
        if (RongIM.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && !TextUtils.isEmpty(token)) {
            RongIM.connect(token, new ConversationConnectCallback(this));
        } else {
            enterConversation(conversationType, targetId);
        }
    }

    final void enterConversation(Conversation.ConversationType type, String id) {
        ConversationFragment fragment = new ConversationFragment();
        // The fragment is given the launching URI itself, which carries the type, targetId and
        // title.
        fragment.setUri(getIntent().getData());
        getSupportFragmentManager().beginTransaction().replace(R.id.conversation_container, fragment).commit();
    }

    @Override
    public void onTypingStatusChanged(Conversation.ConversationType type, String id, Collection<TypingStatus> typing) {
        // Events for other conversations are ignored, since the listener is shared by all of them.
        if (type != conversationType || !id.equals(targetId)) {
            return;
        }
        UserInfo user = RongIM.getInstance().findUserInfo(targetId);
        // A non-empty typing set shows the typing title. Once the set is empty, a private chat
        // with a cached, non-blank user name shows that name, and any other case, such as a group
        // chat, falls back to the URI title.
        handler.post(!typing.isEmpty() ? new ConversationTypingRunnable(this)
                : type == Conversation.ConversationType.PRIVATE && user != null && user.getName() != null && !TextUtils.isEmpty(user.getName().trim())
                ? new ConversationUserNameRunnable(this, user) : new ConversationTitleRunnable(this));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is set statically on RongIMClient, so it is cleared here to stop events
        // reaching a destroyed activity; removing queued runnables keeps them from touching its
        // views.
        RongIMClient.setTypingStatusListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
