/*
 * Loads BBS groups a page at a time into a MultiListView. Opening the view asks for page 1, a
 * refresh asks for page 1 again, and load-more asks for the page after the last one shown. Each
 * response is recorded as the shown page only if it succeeds: page 1 replaces the list and later
 * pages are appended. A full page keeps the load-more footer on. Row taps open the group, and
 * openUserInfo picks between the user's own profile screen and another user's.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.activity.BBSViewGroupActivity;
import com.kk.poemteahouse.activity.MineInfoActivity;
import com.kk.poemteahouse.activity.NetUserInfoActivity;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupListRet;
import com.kk.poemteahouse.net.request.GroupRequest;
import com.kk.poemteahouse.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The BBS groups, a page at a time. A row opens the group; the creator's name or avatar opens the
 * creator's profile.
 */
public class GroupListFragment extends BaseFragment implements Response.Listener<GroupListRet>,
        Response.ErrorListener, MultiListView.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * A page of exactly 20 means more may follow. Fewer means the end has been reached.
     */
    private static final int PAGE_SIZE = 20;
    final List<Group> groups = new ArrayList<Group>();
    private final GroupAdapter adapter = new GroupAdapter();
    MultiListView listView;
    /**
     * pageNo is the last page shown and loadingPage is the page of the latest request. pageNo
     * takes loadingPage's value only on success, so if page 3 fails after page 2, pageNo stays 2
     * and the next load-more asks for page 3 again.
     */
    private int pageNo;
    private int loadingPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new MultiListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Load-more stays off until the first response shows whether a full page came back.
        listView.setFooterAble(false);
        load(1);
        return listView;
    }

    private void load(int page) {
        loadingPage = page;
        String url = UrlBuilder.appendParam("http://bbs.example/api/group/list.do", "pageNo", Integer.toString(page));
        url = UrlBuilder.appendParam(url, "pageSize", Integer.toString(PAGE_SIZE));
        GroupRequest<GroupListRet> request = new GroupRequest<GroupListRet>(url, this, this);
        request.setTag(requestTag);
        request.send();
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMore() {
        load(pageNo + 1);
    }

    @Override
    public void onResponse(GroupListRet ret) {
        // Success needs status 200 in the body and non-null data. Anything else shows a toast and
        // leaves the list as it was.
        if (ret != null && ret.getStatus() == 200 && ret.getData() != null) {
            pageNo = loadingPage;
            // Page 1 replaces the list, as a refresh must. Later pages are added to the end.
            if (pageNo == 1) {
                groups.clear();
            }
            groups.addAll(ret.getData());
            adapter.notifyDataSetChanged();
            // For example, 20 groups turn the footer on and 7 turn it off, and while it is off
            // reaching the end loads nothing.
            listView.setFooterAble(ret.getData().size() == PAGE_SIZE);
        } else {
            showToast(R.string.get_all_group_chat_fail);
        }
        // The same handler serves both refresh and load-more, so both indicators are ended. The
        // one that was not running is simply set back to its idle look.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showToast(R.string.network_disabled);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list rather than from groups because MultiListView's own
        // header row shifts positions by one. Header and footer rows carry null data, so they pass
        // the null check and open nothing.
        Group group = (Group) parent.getItemAtPosition(position);
        if (group != null) {
            Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);
            intent.putExtra("bbs_param_group", group);
            startActivity(intent);
        }
    }

    /**
     * Does nothing for a null or empty id. An id equal to the signed-in user's opens
     * MineInfoActivity, while any other id, or no signed-in user, opens NetUserInfoActivity. Both
     * receive the same three extras.
     */
    final void openUserInfo(String userId, String nickname, String portrait) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserAccount me = AccountManager.getInstance(getActivity()).getCurrentUser();
        Intent intent = new Intent(getActivity(), me != null && userId.equals(me.getUserId())
                ? MineInfoActivity.class : NetUserInfoActivity.class);
        intent.putExtra("bbs_param_user_id", userId);
        intent.putExtra("bbs_param_user_nickname", nickname);
        intent.putExtra("bbs_param_user_portrait", portrait);
        startActivity(intent);
    }

    /**
     * Holds one row's views so that a recycled row skips the findViewById lookups.
     */
    class GroupListHolder {
        final GroupListFragment owner = GroupListFragment.this;
        ImageView img;
        TextView name;
        TextView description;
        ImageView avatar;
        TextView author;
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it says nothing about which group is in the row.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GroupListHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_bbs_group, parent, false);
                holder = new GroupListHolder();
                holder.img = (ImageView) view.findViewById(R.id.group_img);
                holder.name = (TextView) view.findViewById(R.id.group_name);
                holder.description = (TextView) view.findViewById(R.id.group_description);
                holder.avatar = (ImageView) view.findViewById(R.id.group_author_avatar);
                holder.author = (TextView) view.findViewById(R.id.group_author_name);
                view.setTag(holder);
            } else {
                // A recycled row carries its holder as its tag, set when it was inflated.
                holder = (GroupListHolder) view.getTag();
            }
            Group group = groups.get(position);
            AvatarUrls images = AvatarUrls.getInstance(getActivity());
            images.load(AvatarUrls.getUrl(group.getImg()), holder.img, R.drawable.ic_launcher);
            images.load(AvatarUrls.getUrl(group.getCreatedPortrait()), holder.avatar, R.drawable.ic_launcher);
            holder.name.setText(group.getName());
            holder.description.setText(group.getDescription());
            holder.author.setText(group.getCreatedNickname());
            // A new listener is made on each bind because a recycled row may now show a different
            // group.
            GroupAuthorClickListener authorClick = new GroupAuthorClickListener(holder, group);
            holder.avatar.setOnClickListener(authorClick);
            holder.author.setOnClickListener(authorClick);
            return view;
        }
    }
}
