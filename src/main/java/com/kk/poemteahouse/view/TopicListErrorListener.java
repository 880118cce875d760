/*
 * Handles a failed topic-list request: shows content state 3 only if no items are loaded yet,
 * empties the shared FunnyTopicStore, and ends both the refresh and load-more indicators.
 */
package com.kk.poemteahouse.view;

import com.android.volley.VolleyError;

class TopicListErrorListener
    implements com.android.volley.Response.ErrorListener
{

    final BbsHomeFragment owner;

    TopicListErrorListener(BbsHomeFragment bbshomefragment)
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
        FunnyTopicStore.shared.clear();
        owner.listView.onRefreshComplete();
        owner.listView.onLoadMoreComplete();
    }
}
