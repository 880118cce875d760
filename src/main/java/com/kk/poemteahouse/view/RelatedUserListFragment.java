/*
 * Shows a paged list of users related to a profile, fetched from a configurable url, and lets the
 * signed-in user follow or unfollow each one. The host sets url, relation type and params before
 * the fragment is attached, as showLists does, and onCreateView then starts a refresh. The list's
 * refresh and load-more callbacks call refresh and loadNextPage, which both go through loadUsers
 * to a GroupMembersRequest whose UsersLoadListener fills users and switches the list between the
 * user adapter and the empty view. The follow button leads to onFollowClick, which sends a follow
 * request or, after a confirm dialog, an unfollow request; FollowResponseListener then stores the
 * status the server returns.
 */
package com.kk.poemteahouse.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.activity.LoginActivity;
import com.kk.poemteahouse.activity.MineInfoActivity;
import com.kk.poemteahouse.activity.NetUserInfoActivity;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.FocusUserListRet;
import com.kk.poemteahouse.net.netbean.RelatedUser;
import com.kk.poemteahouse.net.netbean.RelatedUserRet;
import com.kk.poemteahouse.net.request.GroupActionRequest;
import com.kk.poemteahouse.net.request.GroupMembersRequest;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.util.ChineseConverter;
import com.kk.poemteahouse.util.ConnectivityUtils;
import com.kk.poemteahouse.util.FontApplier;
import com.kk.poemteahouse.util.NetworkUtils;
import com.kk.poemteahouse.util.UrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelatedUserListFragment extends BaseFragment
{
	/**
	 * Caches one row's views in the row's tag so that recycled rows skip findViewById.
	 */
	private class UserViewHolder
    {

        CircleImageView portrait;
        TextView nameView;
        TextView roleText;
        ImageButton followButton;
    }

    /**
     * Serves rows straight from the fragment's users list, so any change to users shows only after
     * notifyDataSetChanged or a new setAdapter.
     */
    class RelatedUserAdapter extends BaseAdapter
    {

        @Override
        public Object getItem(int i)
        {
            return getUser(i);
        }

        @Override
        public int getCount()
        {
            return users.size();
        }

        public RelatedUser getUser(int i)
        {
            return users.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        /**
         * A new row is inflated only when convertView is null. Recycled rows reuse the holder stored
         * in their tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final UserViewHolder holder;
            View view;
            String avatar;
			if (convertView == null) {
				// The row is inflated without a parent, so the root layout params from the layout
				// file are not applied.
				view = getActivity().getLayoutInflater().inflate(
						R.layout.related_user_list_item, null);
				holder = new UserViewHolder();
				holder.portrait = (CircleImageView) view
						.findViewById(R.id.related_user_item_portrait);
				holder.nameView = (TextView) view
						.findViewById(R.id.related_user_item_name);
				holder.followButton = (ImageButton) view
						.findViewById(R.id.related_user_item_focus_btn);
				holder.roleText =  (TextView) view
						.findViewById(R.id.related_user_item_role_text);
				holder.followButton.setVisibility(View.VISIBLE);
				holder.roleText.setVisibility(View.GONE);
				view.setTag(holder);

				FontApplier.apply(getActivity(), holder.nameView,
						holder.roleText);
			} else {
				view = convertView;
				holder = (UserViewHolder) view.getTag();
			}
			RelatedUser user = getUser(position);
			holder.nameView.setText(user.getNickname());
			// A non-empty Sportrait is used as given; otherwise AvatarUrls.getUrl builds the url
			// from portrait, and the launcher icon is the placeholder.
			if (!TextUtils.isEmpty(user.getSportrait())) {
				avatar = user.getSportrait();
			} else {
				avatar = AvatarUrls.getUrl(user.getPortrait());
			}
			AvatarUrls.getInstance(
					getActivity().getApplicationContext()).load(avatar,
					holder.portrait,R.drawable.ic_launcher);
			 	int followStatus =user.getFollowStatus();
				holder.followButton.setVisibility(View.VISIBLE);
				// Visibility was just reset because a recycled row may have been hidden for status
				// 0, e.g. a row last bound to status 0 and reused for status 2 must show its
				// button again. Status 2 shows the followed icon, 4 the mutual icon, 0 hides the
				// button, and 1, 3 and any other value show the plain follow icon.
				if (followStatus == 1) {
					holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_slt);
				} else if (followStatus == 2) {
					holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_already_slt);
				} else if (followStatus == 3) {
					holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_slt);
				} else if (followStatus == 4) {
					holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_eachother_slt);
				} else if (followStatus == 0) {
					holder.followButton.setVisibility(View.GONE);
				}else {
					holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_slt);
				}
				// A new listener is attached on every bind so its captured position matches the
				// user the row now shows.
				holder.followButton.setOnClickListener(new FollowButtonClickListener(this,position));
			

			return view;
        }
    }

	private String url;
	private LinkedHashMap<String,String> params;
	/**
	 * Selects the analytics event and the empty text: 10 and 11 are one's own fans and follows, 13
	 * and 14 another user's; any other value gets neither.
	 */
	private int relationType;
	/**
	 * Loaded in onCreate and used to convert the empty-list text when traditionalChinese is set.
	 */
	private ChineseConverter converter;
	private boolean traditionalChinese;
	/**
	 * Inflated once by updateEmptyView and reused for every later empty result.
	 */
	View emptyView;
	/**
	 * Backing list for adapter: UsersLoadListener clears it on a successful refresh and appends to
	 * it on load-more.
	 */
	ArrayList<RelatedUser> users = new ArrayList<RelatedUser>();
	RelatedUserAdapter adapter;
	MultiListView listView;
	/**
	 * Last page requested: refresh sets it to 1, loadNextPage raises it before each request, and
	 * UsersLoadListener lowers it again when an appended page fails or comes back empty.
	 */
	int pageNo;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	converter = ChineseConverter.getInstance(getActivity());
    	try {
			// A failed load is only reported; onCreate carries on and the converter is used as it
			// is.
			converter.load();
		} catch (final IOException e) {
			// The first frame of a fresh Throwable is this method, so the report carries this
			// file's name and line.
			StackTraceElement[] elms = new Throwable().getStackTrace();
			Analytics.reportError(elms[0].getFileName() + ":" + elms[0].getLineNumber(), e.toString());
		}
    	
    	if (ConnectivityUtils.useTraditionalChinese(getActivity())) {
    		traditionalChinese = true;
    	} else {
    		traditionalChinese = false;
    	}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_relate_user_list, null);
    	
    	listView = (MultiListView)view.findViewById(R.id.bbs_relate_user_list);
    	adapter = new RelatedUserAdapter();
    	listView.setAdapter(adapter);
    	listView.setOnRefreshListener(new RefreshListener(this));
    	listView.setOnItemClickListener(new UserItemClickListener(this));
    	// Without a network no request starts here, and the list stays empty until a refresh is
    	// triggered.
    	if (NetworkUtils.isNetworkAvailable(getActivity())) {
    	   listView.startRefresh();
    	} 
    	return view;
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Only the own-profile types 10 and 11 log an event; 13 and 14 log nothing.
    	if(relationType == 10){
    		Analytics.logEvent(getActivity().getApplicationContext(), "bbs_usercenter_fans");
    	} else if(relationType == 11){
    		Analytics.logEvent(getActivity().getApplicationContext(), "bbs_usercenter_focus");
    	}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	 super.onActivityCreated(savedInstanceState); 	
    }
    
    public void setUrl(String url) {
    	this.url = url;
    }

    
    public void setRelationType(int relationType) {
    	this.relationType = relationType;
    }
 
    public void setParams(final LinkedHashMap<String, String> params) {
    	// A null or empty map is ignored, so params set earlier stay in place.
    	if (params != null && !params.isEmpty()) {
    		this.params = params;
        }
    }
    
    
    /**
     * Builds the request url from url, then each param in insertion order, then pageNo and a fixed
     * pageSize of 20, and passes it through UrlBuilder.build; e.g. params uid=42 on page 2 append
     * uid, pageNo=2 and pageSize=20 in that order. The listener receives append and pageNo so it
     * can merge the page and step pageNo back.
     */
    private void loadUsers(final int pageNo, final boolean append) {
    	String requestUrl = url;
    	
    	if (params != null && !params.isEmpty()) {
    		for (Map.Entry<String, String> e : params.entrySet()) {
    			requestUrl = UrlBuilder.appendParam(requestUrl, e.getKey(), e.getValue());
    		}
    	}
    	
    	requestUrl = UrlBuilder.appendParam(requestUrl, "pageNo", "" + pageNo);
    	requestUrl = UrlBuilder.appendParam(requestUrl, "pageSize", String.valueOf(20));
    	requestUrl = UrlBuilder.build(requestUrl);
    	
    	GroupMembersRequest request = new GroupMembersRequest(requestUrl,
                new UsersLoadListener(this,append, pageNo),
                new UsersLoadErrorListener(this));
        request.setTag(requestTag);
        request.send();
    }

    final void refresh() {
    	// Restarts at page 1; users is replaced only when the response arrives, so the old rows
    	// stay visible until then.
    	pageNo = 1;
    	loadUsers(pageNo, false);
    }

    final void loadNextPage() {
    	// e.g. with pageNo 2, load-more asks for page 3; if page 3 comes back empty pageNo returns
    	// to 2, so the next load-more asks for page 3 again.
    	pageNo++;
    	loadUsers(pageNo, true);
    }

    /**
     * The text is chosen only when emptyView is first inflated, so a later change of relationType
     * keeps the old text, and types other than 10, 11, 13 and 14 keep the layout's default text.
     * Swapping in EmptyViewAdapter hides the user rows until UsersLoadListener sets adapter back
     * after a refresh that returns users.
     */
    final void updateEmptyView() {
    	if (emptyView == null) {
			emptyView = getActivity().getLayoutInflater().inflate(
					R.layout.item_nodata_view, null);
			TextView noDataText = (TextView) emptyView
					.findViewById(R.id.item_nodata_text);
			FontApplier.apply(getActivity(), noDataText);
			
			if(relationType == 11){
				// 我关注的
				String msg = getString(R.string.mine_no_focus_user);
				noDataText.setText(traditionalChinese ? converter.convert(msg) : msg);
			} else if(relationType == 10) {
				// 关注我的
				String msg = getString(R.string.mine_no_fans_user);
				noDataText.setText(traditionalChinese ? converter.convert(msg) : msg);
			}else if(relationType == 14){
				// 他关注的
				String msg = getString(R.string.user_no_focus_user);
				noDataText.setText(traditionalChinese ? converter.convert(msg) : msg);
			} else if(relationType == 13) {
				// 关注他的
				String msg = getString(R.string.user_no_fans_user);
				noDataText.setText(traditionalChinese ? converter.convert(msg) : msg);
			}
			
		}
		listView.setAdapter(new EmptyViewAdapter(this));
    }
    
    final void onFollowClick(final int position) {
    	// Signed-out users are only sent to the login screen; no request is made.
    	if (!AccountManager.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
            openLogin();
            return;
        }
        // Guards against a position captured by a row bound before users shrank.
        if (position < 0 || position >= users.size()) {
            return;
        }
        final RelatedUser relatedUser = users.get(position);
        // Status 1 and 3 follow at once, 2 and 4 ask for confirmation before unfollowing, and any
        // other status, such as 0 whose button is hidden, does nothing.
        if (relatedUser.getFollowStatus() == 1 
				|| relatedUser.getFollowStatus() == 3) {
        	// The row's icon changes only once FollowResponseListener writes the server's status;
        	// nothing changes while the request runs.
        	final GroupActionRequest request = new GroupActionRequest(UrlBuilder.appendParam("http://forum.example/api/profile/follow.do", "uid", relatedUser.getUserId()), 
        			new FollowResponseListener(this, relatedUser), new FollowErrorListener(this));
            request.send();
            return;
		} else if(relatedUser.getFollowStatus() == 2 
				|| relatedUser.getFollowStatus() == 4) {
			final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setMessage(R.string.confirm_not_focus_user);
			confirmDialog.setPositiveText(R.string.ok);
			confirmDialog.setNegativeText(R.string.cancel);
			confirmDialog.setPositiveListener(new UnfollowConfirmListener(this, relatedUser));
			// Cancel only dismisses the dialog and sends nothing.
			confirmDialog.setNegativeListener(new DialogCancelListener(this, confirmDialog));
			confirmDialog.show();
			return;
		}
    }
    
    /**
     * An empty userId is ignored. The signed-in user's own id opens MineInfoActivity with no
     * extras; any other id opens NetUserInfoActivity with the id and, when non-empty, the nickname
     * and portrait.
     */
    final void openUserInfo(final String userId, final String userNickname, final String userPortrait) {
    	if (TextUtils.isEmpty(userId)) {
            return;
        }
        final UserAccount currentUser = AccountManager.getInstance(getActivity().getApplicationContext()).getCurrentUser();
        if (currentUser != null && userId.equals(currentUser.getUserId())) {
        	startActivity(new Intent(getActivity(), MineInfoActivity.class));
        }
        else {
            final Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);
            intent.putExtra("bbs_param_user_id", userId);
            if (!TextUtils.isEmpty(userNickname)) {
                intent.putExtra("bbs_param_user_nickname", userNickname);
            }
            if (!TextUtils.isEmpty(userPortrait)) {
                intent.putExtra("bbs_param_user_portrait", userPortrait);
            }
            startActivity(intent);
        }
     }
    

	private void openLogin() {
		final Intent intent = new Intent(getActivity(),
				LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		startActivity(intent);
	}

    class FollowButtonClickListener implements View.OnClickListener {
        /**
         * Holds the position from bind time; onFollowClick checks it against users again before
         * use.
         */
        private final int position;

        FollowButtonClickListener(RelatedUserAdapter adapter, int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onFollowClick(position);
        }
    }

    /**
     * Bridges MultiListView's refresh and load-more callbacks to refresh and loadNextPage.
     */
    static class RefreshListener implements MultiListView.OnRefreshListener {
        private final RelatedUserListFragment fragment;

        RefreshListener(RelatedUserListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            fragment.refresh();
        }

        @Override
        public void onLoadMore() {
            fragment.loadNextPage();
        }
    }

    static class UserItemClickListener implements AdapterView.OnItemClickListener {
        private final RelatedUserListFragment fragment;

        UserItemClickListener(RelatedUserListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition reads through whichever adapter the list has now, so any item that
            // is not a RelatedUser is ignored. The profile gets the portrait through
            // AvatarUrls.getUrl even when the row showed Sportrait.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof RelatedUser) {
                RelatedUser user = (RelatedUser) item;
                fragment.openUserInfo(user.getUserId(), user.getNickname(), AvatarUrls.getUrl(user.getPortrait()));
            }
        }
    }

    /** One page of users; a failed or empty appended page takes the page number back. */
    static class UsersLoadListener implements Response.Listener<FocusUserListRet> {
        private final RelatedUserListFragment fragment;
        private final boolean append;
        private final int pageNo;

        UsersLoadListener(RelatedUserListFragment fragment, boolean append, int pageNo) {
            this.fragment = fragment;
            this.append = append;
            this.pageNo = pageNo;
        }

        @Override
        public void onResponse(FocusUserListRet ret) {
            // Both indicators are stopped first whatever the outcome, because the same listener
            // serves refresh and load-more.
            fragment.listView.onRefreshComplete();
            fragment.listView.onLoadMoreComplete();
            // failed covers a null response and a non-200 status; a 200 with null data counts as
            // an empty page.
            boolean failed = ret == null || ret.getStatus() != 200;
            if (append && (failed || ret.getData() == null || ret.getData().isEmpty())) {
                fragment.pageNo = pageNo - 1;
            }
            if (failed) {
                // On failure users and the shown adapter stay as they were, so a failed refresh
                // keeps the old rows.
                fragment.showMessage(ret == null ? null : ret.getMessage());
                return;
            }
            if (!append) {
                fragment.users.clear();
            }
            if (ret.getData() != null) {
                fragment.users.addAll(ret.getData());
            }
            // If users is still empty after merging, the empty view is shown; a refresh with users
            // sets adapter again, which also replaces the empty view; an append only notifies.
            if (fragment.users.isEmpty()) {
                fragment.updateEmptyView();
            } else if (!append) {
                fragment.listView.setAdapter(fragment.adapter);
            } else {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops both indicators and shows the general failure toast; users and the shown adapter stay
     * as they are.
     */
    static class UsersLoadErrorListener implements Response.ErrorListener {
        private final RelatedUserListFragment fragment;

        UsersLoadErrorListener(RelatedUserListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.listView.onRefreshComplete();
            fragment.listView.onLoadMoreComplete();
            fragment.showToast(R.string.relate_user_request_failed);
        }
    }

    /**
     * Shows the single emptyView as the whole list; updateEmptyView inflates emptyView before
     * creating this adapter.
     */
    static class EmptyViewAdapter extends SingleViewAdapter {
        EmptyViewAdapter(RelatedUserListFragment fragment) {
            super(fragment.emptyView);
        }
    }

    /** The user's follow status as the server now sees it. */
    static class FollowResponseListener implements Response.Listener<RelatedUserRet> {
        private final RelatedUserListFragment fragment;
        private final RelatedUser user;

        FollowResponseListener(RelatedUserListFragment fragment, RelatedUser user) {
            this.fragment = fragment;
            this.user = user;
        }

        @Override
        public void onResponse(RelatedUserRet ret) {
            // A null response, non-200 status or null data leaves the status unchanged and shows
            // the server message or the general failure text.
            if (ret == null || ret.getStatus() != 200 || ret.getData() == null) {
                fragment.showMessage(ret == null ? null : ret.getMessage());
                return;
            }
            // user is the RelatedUser taken from users in onFollowClick, so notifying the adapter
            // redraws its row with the new icon.
            user.setFollowStatus(ret.getData().getFollowStatus());
            fragment.adapter.notifyDataSetChanged();
        }
    }

    static class FollowErrorListener implements Response.ErrorListener {
        private final RelatedUserListFragment fragment;

        FollowErrorListener(RelatedUserListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.showToast(R.string.relate_user_request_failed);
        }
    }

    /**
     * Sends the unfollow request from the dialog's positive button; its response goes through the
     * same listeners as a follow.
     */
    static class UnfollowConfirmListener implements View.OnClickListener {
        private final RelatedUserListFragment fragment;
        private final RelatedUser user;

        UnfollowConfirmListener(RelatedUserListFragment fragment, RelatedUser user) {
            this.fragment = fragment;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            new GroupActionRequest(UrlBuilder.appendParam("http://forum.example/api/profile/unfollow.do", "uid", user.getUserId()),
                    new FollowResponseListener(fragment, user), new FollowErrorListener(fragment)).send();
        }
    }

    /**
     * Closes the confirm dialog without sending any request.
     */
    static class DialogCancelListener implements View.OnClickListener {
        private final ConfirmDialog dialog;

        DialogCancelListener(RelatedUserListFragment fragment, ConfirmDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Shows relate_user_lists in place of the host's (ac_info) list: its buttons show the fans
     * (fansType: 10 one's own, 13 another user's) or the follows (fansType + 1) of uid, fans first.
     */
    public static void showLists(final FragmentActivity activity, final int fansType, final String uid) {
        // This must run once per layout: after inflate the stub is removed from the layout, so a
        // second call finds no stub at relate_user_stub.
        activity.findViewById(R.id.info_list).setVisibility(View.GONE);
        ((ViewStub) activity.findViewById(R.id.relate_user_stub)).inflate();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the fans button, including the follows button, selects the
                // follows list.
                boolean fans = v.getId() == R.id.relate_user_fans_btn;
                RelatedUserListFragment fragment = new RelatedUserListFragment();
                fragment.setUrl("http://forum.example/api/profile/" + (fans ? "fans.do" : "follows.do"));
                fragment.setRelationType(fans ? fansType : fansType + 1);
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("uid", uid);
                fragment.setParams(params);
                // Each click builds a new fragment and replaces the one in the container, so
                // switching lists starts again from page 1.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.relate_user_container, fragment).commit();
            }
        };
        View fansButton = activity.findViewById(R.id.relate_user_fans_btn);
        fansButton.setOnClickListener(listener);
        activity.findViewById(R.id.relate_user_follows_btn).setOnClickListener(listener);
        listener.onClick(fansButton);
    }

    /** The server's message, or the general failure text when it has none. */
    void showMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            showToast(R.string.relate_user_request_failed);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
