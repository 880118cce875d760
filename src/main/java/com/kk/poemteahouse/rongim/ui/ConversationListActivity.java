/*
 * Hosts the IM kit's ConversationListFragment under a fixed chat title, connecting first with the
 * stored token when the IM is disconnected; the back image finishes the activity.
 */
package com.kk.poemteahouse.rongim.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.activity.BaseFragmentActivity;
import com.kk.poemteahouse.rongim.ImTokenStore;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;

/**
 * The conversation list, opened by the IM as rong://&lt;package&gt;/conversationlist?..; connects
 * with the stored token first when the IM is not connected.
 */
public class ConversationListActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_conversation);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.chat);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        String token = ImTokenStore.getToken(this);
        // Without a stored token no connection is attempted and the list is shown at once, just as
        // when the IM is already connected.
        if (RongIM.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && !TextUtils.isEmpty(token)) {
            RongIM.connect(token, new ConversationListConnectCallback(this));
        } else {
            showConversationList();
        }
    }

    /**
     * Uses replace rather than add, so a second call swaps in a fresh fragment instead of stacking
     * two in the container.
     */
    final void showConversationList() {
        ConversationListFragment fragment = new ConversationListFragment();
        // The fragment is handed the launching URI unchanged.
        fragment.setUri(getIntent().getData());
        getSupportFragmentManager().beginTransaction().replace(R.id.conversation_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
