// Stand-in for the Rong IM SDK's SubConversationListFragment: every conversation of one type,
// the screen behind a folded row of the conversation list.
package io.rong.imkit.fragment;

import android.net.Uri;

import io.rong.imlib.model.Conversation;

import java.util.Map;

/**
 * Lists each conversation of the type in its URI (rong://&lt;package&gt;/subconversationlist?type=group),
 * otherwise as ConversationListFragment does. Without setUri, the URI is the hosting activity's
 * intent data.
 */
public class SubConversationListFragment extends ConversationListFragment {

    @Override
    void readTypes(Uri uri, Map<Conversation.ConversationType, Boolean> types) {
        Conversation.ConversationType type = ImViews.typeNamed(uri.getQueryParameter("type"));
        if (type != null) {
            types.put(type, false);
        }
    }
}
