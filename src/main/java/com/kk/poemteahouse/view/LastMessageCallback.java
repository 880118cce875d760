/*
 * Receives recent IM messages from the RongIM client and stores a one-line summary of the first
 * message belonging to targetId in owner.lastMessages, keyed by targetId, then refreshes the
 * fragment's adapter. The summary holds the message text for text and notification messages, or a
 * fixed bracketed label for images, voice, locations, stickers and any other content, together
 * with a timestamp. onError does nothing, so any earlier summary stays in place.
 */
package com.kk.poemteahouse.view;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.StickerMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

class LastMessageCallback extends RongIMClient.ResultCallback<List<Message>>
{

    final BbsHomeFragment owner;
    final String targetId;

    LastMessageCallback(BbsHomeFragment bbshomefragment, String targetId)
    {
        owner = bbshomefragment;
        this.targetId = targetId;
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorcode)
    {
    }

    @Override
    public void onSuccess(List<Message> list)
    {
        updateLastMessages(list);
    }

    public void updateLastMessages(List<Message> list)
    {
        if (list != null && !list.isEmpty())
        {
            for (Message message : list)
            {
                // Messages for other conversations are skipped; only the first match is
                // summarised, because the loop breaks after storing it.
                if (!message.getTargetId().equals(targetId))
                {
                    continue;
                }
                Message.MessageDirection direction = message.getMessageDirection();
                // An outgoing message uses its received time and an incoming one its sent time;
                // any other direction leaves time at 0.
                long time = 0L;
                if (direction.equals(Message.MessageDirection.SEND))
                {
                    time = message.getReceivedTime();
                } else
                if (direction.equals(Message.MessageDirection.RECEIVE))
                {
                    time = message.getSentTime();
                }
                MessageContent content = message.getContent();
                BbsHomeFragment.MessageSummary summary;
                if (content instanceof TextMessage)
                {
                    summary = owner.new MessageSummary(((TextMessage)content).getContent(), time);
                } else
                if (content instanceof InformationNotificationMessage)
                {
                    summary = owner.new MessageSummary(((InformationNotificationMessage)content).getMessage(), time);
                } else
                if (content instanceof GroupNotificationMessage)
                {
                    summary = owner.new MessageSummary(((GroupNotificationMessage)content).getMessage(), time);
                } else
                if (content instanceof ImageMessage)
                {
                    summary = owner.new MessageSummary("[\u56FE\u7247]", time);
                } else
                if (content instanceof VoiceMessage)
                {
                    summary = owner.new MessageSummary("[\u8BED\u97F3]", time);
                } else
                if (content instanceof LocationMessage)
                {
                    summary = owner.new MessageSummary("[\u4F4D\u7F6E]", time);
                } else
                if (content instanceof StickerMessage)
                {
                    summary = owner.new MessageSummary("[\u8868\u60C5]", time);
                } else
                {
                    summary = owner.new MessageSummary("[\u6D88\u606F]", time);
                }
                // put replaces any earlier summary stored for this conversation.
                owner.lastMessages.put(targetId, summary);
                break;
            }
            // This runs even when no message matched, so any non-empty list refreshes the adapter;
            // a null or empty list skips it.
            if (owner.adapter != null)
            {
                owner.adapter.notifyDataSetChanged();
            }
            return;
        }
    }
}
