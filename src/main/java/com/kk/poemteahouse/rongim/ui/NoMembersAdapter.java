package com.kk.poemteahouse.rongim.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** One row: the activity's empty view. */
class NoMembersAdapter extends BaseAdapter {
    final GroupChatMemberActivity activity;

    NoMembersAdapter(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return activity.emptyNoDataView;
    }
}
