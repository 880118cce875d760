// Stand-in for the Rong IM SDK's ConversationFragment: one conversation's messages and a text
// input, built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the conversation of its URI (rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..)
 * oldest first, each message with its sender's portrait and name; a portrait click goes to
 * RongIM's ConversationBehaviorListener. The text typed in the field is sent with the button.
 * While shown, the conversation's messages count as read. Without setUri, the URI is the hosting
 * activity's intent data.
 */
public class ConversationFragment extends UriFragment {

    private Conversation.ConversationType type;
    private String targetId;
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = uri();
        if (uri != null) {
            type = ImViews.typeNamed(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView listView = new ListView(context);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
        listView.setDivider(null);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, adapter.getItem(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                return listener != null && listener.onMessageLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Input here is only a plain text field and a send button, whereas the Rong IM kit's own
        // ConversationFragment also offers voice, emoji and plugin input through its extension
        // bar.
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(context);
        input.setHint("输入消息");
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty() && type != null && targetId != null
                        && RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(text)) != null) {
                    input.setText("");
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        watch();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        markRead();
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    private void markRead() {
        if (type != null && targetId != null) {
            RongIM.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        }
    }

    @Override
    void reload() {
        if (type == null || targetId == null) {
            return;
        }
        RongIM.getInstance().getLatestMessages(type, targetId, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (adapter != null) {
                            List<Message> oldestFirst = new ArrayList<>(messages);
                            Collections.reverse(oldestFirst);
                            adapter.setItems(oldestFirst);
                            if (isResumed()) {
                                markRead();
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (adapter != null) {
                            adapter.setItems(new ArrayList<Message>());
                        }
                    }
                });
    }

    private static final class MessageHolder {
        ImageView portrait;
        TextView name;
        TextView content;
        Message message;
    }

    private final class MessageAdapter extends ImViews.ListAdapter<Message> {

        /** Sent messages sit on the right, received ones on the left. */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getMessageDirection() == Message.MessageDirection.SEND ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            if (convertView == null) {
                convertView = newRow(parent.getContext(), getItemViewType(position) == 1);
            }
            MessageHolder holder = (MessageHolder) convertView.getTag();
            holder.message = message;
            String sender = message.getSenderUserId();
            holder.name.setText(ImViews.userName(sender));
            // In this stub every message shows as one line of summary text, unlike the kit's
            // fragment, which draws each message type through its registered message providers so
            // that images or voice messages get their own views.
            holder.content.setText(ImViews.summary(message.getContent()));
            ImViews.showPortrait(holder.portrait, ImViews.userInfo(sender).getPortraitUri());
            return convertView;
        }

        private View newRow(Context context, boolean sent) {
            final MessageHolder holder = new MessageHolder();
            int pad = ImViews.dp(context, 8);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(sent ? Gravity.END : Gravity.START);

            holder.portrait = new ImageView(context);
            holder.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(getActivity(), type,
                                ImViews.userInfo(holder.message.getSenderUserId()));
                    }
                }
            });
            holder.portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                    return listener != null && listener.onUserPortraitLongClick(getActivity(), type,
                            ImViews.userInfo(holder.message.getSenderUserId()));
                }
            });

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            texts.setGravity(sent ? Gravity.END : Gravity.START);
            holder.name = new TextView(context);
            holder.name.setTextSize(12);
            holder.name.setTextColor(Color.GRAY);
            holder.content = new TextView(context);
            holder.content.setTextSize(16);
            texts.addView(holder.name);
            texts.addView(holder.content);

            int size = ImViews.dp(context, 40);
            LinearLayout.LayoutParams portraitParams = new LinearLayout.LayoutParams(size, size);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (sent) {
                row.addView(texts, textParams);
                row.addView(holder.portrait, portraitParams);
            } else {
                row.addView(holder.portrait, portraitParams);
                row.addView(texts, textParams);
            }
            row.setTag(holder);
            return row;
        }
    }
}
