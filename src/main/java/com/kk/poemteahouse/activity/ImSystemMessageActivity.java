/*
 * Lists system notices. It asks Rong IM for all conversations, and for each one of SYSTEM type
 * fetches up to 100 latest messages, adding the text of every RongIMSystemMessage among them to a
 * plain string list. Both requests are asynchronous, so rows appear as the callbacks arrive.
 * Several system conversations append in whatever order their results come.
 */
package com.kk.poemteahouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.rongim.message.RongIMSystemMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * The system messages: the texts of the SYSTEM conversations' messages, newest first.
 */
public class ImSystemMessageActivity extends BaseFragmentActivity implements View.OnClickListener {
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_info);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.im_system_ntf);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.info_list)).setAdapter(adapter);
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                for (Conversation c : conversations) {
                    if (c.getConversationType() == Conversation.ConversationType.SYSTEM) {
                        loadMessages(c.getTargetId());
                    }
                }
            }

            // A failed conversation query leaves the list empty without a message.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    final void loadMessages(String targetId) {
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, targetId, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (Message m : messages) {
                            // Other content types in the same conversation are skipped.
                            if (m.getContent() instanceof RongIMSystemMessage) {
                                // ArrayAdapter.add notifies the list by itself, so each row shows
                                // without a separate refresh.
                                adapter.add(((RongIMSystemMessage) m.getContent()).getContent());
                            }
                        }
                    }

                    // A failed message fetch drops only that conversation's notices.
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
