package com.kk.poemteahouse.rongim.ui;

import com.kk.poemteahouse.view.SingleViewAdapter;

/** One row: the activity's empty view. */
class NoMembersAdapter extends SingleViewAdapter {

    NoMembersAdapter(GroupChatMemberActivity activity) {
        super(activity.emptyNoDataView);
    }
}
