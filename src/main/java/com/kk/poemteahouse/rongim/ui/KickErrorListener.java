/*
 * Error callback for the kick request; a failure shows the network_disabled toast and leaves the
 * member in the list.
 */
package com.kk.poemteahouse.rongim.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poemteahouse.R;

class KickErrorListener implements Response.ErrorListener {
    final GroupChatMemberActivity activity;

    KickErrorListener(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast(R.string.network_disabled);
    }
}
