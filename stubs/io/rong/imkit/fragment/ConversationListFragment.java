// Stand-in for the Rong IM SDK's ConversationListFragment: the list of the connected user's
// conversations, built in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the conversations of the types named in its URI
 * (rong://&lt;package&gt;/conversationlist?private=false&amp;system=true...): a type set to false
 * shows each conversation, a type set to true shows all of its conversations folded into one row
 * that opens rong://&lt;package&gt;/subconversationlist?type=&lt;type&gt;, an absent type is not
 * shown. A click goes first to RongIM's ConversationListBehaviorListener. Without setUri, the
 * URI is the hosting activity's intent data.
 */
public class ConversationListFragment extends UriFragment {

    /** The shown types, each mapped to whether it is folded. */
    private final Map<Conversation.ConversationType, Boolean> shownTypes = new EnumMap<>(Conversation.ConversationType.class);
    private RowAdapter adapter;

    /** Which types the URI names, and whether each is folded. */
    void readTypes(Uri uri, Map<Conversation.ConversationType, Boolean> types) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            String value = uri.getQueryParameter(type.getName());
            if (value != null) {
                types.put(type, Boolean.parseBoolean(value));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = uri();
        shownTypes.clear();
        if (uri != null) {
            readTypes(uri, shownTypes);
        }
        ListView listView = new ListView(getActivity());
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(view, adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), view, adapter.getItem(position));
            }
        });
        watch();
        return listView;
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void reload() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (adapter != null) {
                    adapter.setItems(buildRows(conversations));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (adapter != null) {
                    adapter.setItems(new ArrayList<UIConversation>());
                }
            }
        });
    }

    /** One row per shown conversation, newest first; a folded type's row sits where its newest is. */
    private List<UIConversation> buildRows(List<Conversation> conversations) {
        Map<Conversation.ConversationType, Integer> foldedUnread = new EnumMap<>(Conversation.ConversationType.class);
        for (Conversation conversation : conversations) {
            Conversation.ConversationType type = conversation.getConversationType();
            if (Boolean.TRUE.equals(shownTypes.get(type))) {
                Integer sum = foldedUnread.get(type);
                foldedUnread.put(type, (sum == null ? 0 : sum) + conversation.getUnreadMessageCount());
            }
        }
        List<UIConversation> rows = new ArrayList<>();
        for (Conversation conversation : conversations) {
            Conversation.ConversationType type = conversation.getConversationType();
            Boolean folded = shownTypes.get(type);
            if (folded == null) {
                continue;
            }
            int unread = conversation.getUnreadMessageCount();
            if (folded) {
                Integer sum = foldedUnread.remove(type);
                if (sum == null) {
                    continue;
                }
                unread = sum;
            }
            rows.add(new UIConversation(type, conversation.getTargetId(), conversation.getSenderUserId(),
                    conversation.getLatestMessage(), conversation.getSentTime(), unread, folded));
        }
        return rows;
    }

    private void onRowClick(View view, UIConversation row) {
        Context context = getActivity();
        RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
        if (listener != null && listener.onConversationClick(context, view, row)) {
            return;
        }
        if (row.isFolded()) {
            ImViews.open(context, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                    .appendPath("subconversationlist")
                    .appendQueryParameter("type", row.getConversationType().getName())
                    .build());
        } else {
            RongIM.getInstance().startConversation(context, row.getConversationType(), row.getConversationTargetId(),
                    ImViews.title(row.getConversationType(), row.getConversationTargetId()));
        }
    }

    private static final class RowHolder {
        ImageView portrait;
        TextView title;
        TextView summary;
        TextView unread;
        UIConversation row;
    }

    private final class RowAdapter extends ImViews.ListAdapter<UIConversation> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                convertView = newRow(parent.getContext());
            }
            holder = (RowHolder) convertView.getTag();
            UIConversation row = getItem(position);
            holder.row = row;
            if (row.isFolded()) {
                holder.title.setText(ImViews.typeLabel(row.getConversationType()));
                ImViews.showPortrait(holder.portrait, null);
            } else {
                holder.title.setText(ImViews.title(row.getConversationType(), row.getConversationTargetId()));
                ImViews.showPortrait(holder.portrait,
                        ImViews.portrait(row.getConversationType(), row.getConversationTargetId()));
            }
            holder.summary.setText(ImViews.summary(row.getMessageContent()));
            holder.unread.setText(String.valueOf(row.getUnReadMessageCount()));
            holder.unread.setVisibility(row.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private View newRow(Context context) {
            final RowHolder holder = new RowHolder();
            int pad = ImViews.dp(context, 10);
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setGravity(Gravity.CENTER_VERTICAL);
            rowView.setPadding(pad, pad, pad, pad);

            holder.portrait = new ImageView(context);
            holder.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = ImViews.dp(context, 48);
            rowView.addView(holder.portrait, new LinearLayout.LayoutParams(size, size));
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationListBehaviorListener listener =
                            RongIM.getInstance().getConversationListBehaviorListener();
                    if (listener == null || !listener.onConversationPortraitClick(getActivity(),
                            holder.row.getConversationType(), holder.row.getConversationTargetId())) {
                        onRowClick(v, holder.row);
                    }
                }
            });
            holder.portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationListBehaviorListener listener =
                            RongIM.getInstance().getConversationListBehaviorListener();
                    return listener != null && listener.onConversationPortraitLongClick(getActivity(),
                            holder.row.getConversationType(), holder.row.getConversationTargetId());
                }
            });

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            holder.title = new TextView(context);
            holder.title.setTextSize(16);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.summary = new TextView(context);
            holder.summary.setTextSize(14);
            holder.summary.setTextColor(Color.GRAY);
            holder.summary.setSingleLine(true);
            holder.summary.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(holder.title);
            texts.addView(holder.summary);
            rowView.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            holder.unread = new TextView(context);
            holder.unread.setTextColor(Color.WHITE);
            holder.unread.setBackgroundColor(Color.RED);
            holder.unread.setPadding(pad / 2, 0, pad / 2, 0);
            rowView.addView(holder.unread);
            rowView.setTag(holder);
            return rowView;
        }
    }
}
