/*
 * Handles a failed group-chat request: when the fragment has no list items yet it switches to
 * content state 3, then ends the refresh and sends message 101 to the fragment's handler.
 */
package com.kk.poemteahouse.view;

import com.android.volley.VolleyError;

class GroupChatErrorListener
    implements com.android.volley.Response.ErrorListener
{

    final BbsHomeFragment owner;

    GroupChatErrorListener(BbsHomeFragment bbshomefragment)
    {
        owner = bbshomefragment;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        if (owner.items.isEmpty())
        {
            BbsHomeFragment.setContentState(owner, 3);
        }
        owner.listView.onRefreshComplete();
        owner.handler.sendEmptyMessage(101);
    }
}
