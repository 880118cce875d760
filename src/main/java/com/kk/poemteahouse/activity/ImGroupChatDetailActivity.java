/*
 * Shows a chat group's owner, name, topic count, creation time, description and first members, and
 * lets the user join or quit the group, mute its notifications or move to its discussion board.
 * onCreate binds the Group passed in the intent right away, then starts several independent
 * network requests. Their callbacks replace the shared group, memberCount or joinFlag fields and
 * call refreshButtons and bindGroupInfo again, so the screen is redrawn as each reply arrives, in
 * whatever order. joinFlag alone decides which buttons, title and notification row are visible.
 * Every Volley request carries one tag so onDestroy can cancel any that are still pending.
 */
package com.kk.poemteahouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.analytics.Analytics;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.RequestQueueHolder;
import com.kk.poemteahouse.net.netbean.BaseJsonBean;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupInfo;
import com.kk.poemteahouse.net.netbean.GroupMembers;
import com.kk.poemteahouse.net.netbean.UserBean;
import com.kk.poemteahouse.net.netbean.UserInfoJson;
import com.kk.poemteahouse.net.request.GroupActionRequest;
import com.kk.poemteahouse.net.request.GroupInfoRequest;
import com.kk.poemteahouse.net.request.GroupMembersRequest;
import com.kk.poemteahouse.net.request.GroupRequest;
import com.kk.poemteahouse.net.request.UserInfoRequest;
import com.kk.poemteahouse.rongim.ui.GroupChatMemberActivity;
import com.kk.poemteahouse.util.ChineseConverter;
import com.kk.poemteahouse.util.ConnectivityUtils;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.ErrorHandler;
import com.kk.poemteahouse.util.FontApplier;
import com.kk.poemteahouse.util.NetworkUtils;
import com.kk.poemteahouse.util.StatsHelper;
import com.kk.poemteahouse.util.UrlBuilder;
import com.kk.poemteahouse.view.CircleImageView;
import com.kk.poemteahouse.view.ConfirmDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.List;

public class ImGroupChatDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;

    /**
     * Owner avatar: filled first from the group data, then replaced by loadOwnerInfo with the
     * owner's current profile picture.
     */
    private CircleImageView ownerPortrait;
    private TextView ownerNickname;
    TextView ownerDescText;
    private ImageButton ownerButton;

    private TextView groupNameText;
    private TextView topicCountText;
    private TextView createTimeText;
    private TextView descText;
    private TextView memberCountText;
    /**
     * Holds one inflated row per member from the most recent loadMembers reply.
     */
    LinearLayout memberList;

    /**
     * Not touched after initViews; only the buttons inside it are shown or hidden.
     */
    View joinGroupChatLayout;
    Button confirmJoinButton;
    Button cancelJoinButton;
    Button quitButton;

    /**
     * Notification (do-not-disturb) row, visible only when joinFlag is 0 or 1.
     */
    View ntfForbiddenLayout;
    private TextView ntfForbiddenText;
    ToggleButton ntfToggle;

    private View toBbsGroupLayout;
    private TextView toBbsGroupText;
    /**
     * 标记是否从im的群组页过来
     */
    boolean fromConversation;
    /**
     * Shared by every callback: network replies replace it, and refreshButtons, bindGroupInfo and
     * the click handlers read it, so the last reply to arrive wins.
     */
    Group group;
    /**
     * Last status confirmed by RongIM. It picks the direction of the next toggle and restores the
     * toggle after a failed change.
     */
    boolean doNotDisturb;

    /**
     * 频道详情标识
     */
    private static final String GROUP_GET_PATH = "api/group/get.do";

    /**
     * 个人信息标识
     */
    private static final String USER_INFO_PATH = "api/profile/userInfo.do";

    /**
     * 群组详情接口
     */
    private static final String GROUP_INFO_PATH = "api/im/getGroupInfo.do";

    /**
     * 加入群组
     */
    private static final String JOIN_GROUP_PATH = "api/im/joinGroup.do";

    /**
     * 加载群成员
     */
    private static final String GROUP_MEMBERS_PATH = "api/im/getGroupMembers.do";

    /**
     * 退出群组
     */
    private static final String QUIT_GROUP_PATH = "api/im/quitGroup.do";

    /**
     * One tag shared by every Volley request from this screen, so onDestroy can cancel them all in
     * one call.
     */
    private Object requestTag = new Object();
    /**
     * -2 shows the plain detail title and no action buttons; -1 shows join and cancel; 0 shows
     * quit plus the notification row; 1 shows only the notification row. Other values leave
     * visibility as it was. Only a successful join changes it, to 0.
     */
    int joinFlag = -2;
    /**
     * 群成员数
     */
    int memberCount;
    /**
     * 登录请求标识
     */
    private final int REQUEST_LOGIN = 100;
    /**
     * 简体繁体转换
     */
    private boolean useTraditionalText;
    /**
     * Converts text to traditional characters when useTraditionalText is set; loaded once in
     * onCreate.
     */
    private ChineseConverter chineseConverter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_im_group_chat_detail);
        group = getIntent().getParcelableExtra("bbs_param_group");
        // Every request needs the group id, so without it the screen reports an error and returns
        // before any view is set up.
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            ErrorHandler.showError();
            finish();
            return;
        }
        // A missing extra keeps -2, the plain detail layout.
        joinFlag = getIntent().getIntExtra("bbs_param_join_group_chat_flag", -2);
        fromConversation = getIntent().getBooleanExtra("bbs_param_from_conversation", false);
        chineseConverter = ChineseConverter.getInstance(getApplicationContext());
        try {
            chineseConverter.load();
        } catch (IOException e) {
            // The location comes from a new Throwable's top stack frame, which is this point in
            // onCreate. A load failure is only reported; the screen carries on and still calls
            // convert later.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
        if (ConnectivityUtils.useTraditionalChinese(getApplicationContext())) {
            useTraditionalText = true;
        } else {
            useTraditionalText = false;
        }
        StatsHelper.recordPageView(this);
        // initViews must run first because refreshButtons and bindGroupInfo write into the views
        // it looks up.
        initViews();
        refreshButtons();
        bindGroupInfo();
        //网络拉取group信息
        if(group.getShouldLoadFromNetwork() == 1) {
            loadGroup(group.getGroupId());
        }
        loadNotificationStatus();
        // loadGroupInfo and loadMembers are not chained, so either reply can arrive first, and
        // both redraw the header.
        loadGroupInfo(group.getGroupId());
        loadMembers(group.getGroupId());
    }

    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_only_bar_name);
        titleText.setText(R.string.bbs_group_chat_detail);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        TextView ownerText = (TextView) findViewById(R.id.group_chat_user_info_owner_text);
        TextView groupInfoText = (TextView) findViewById(R.id.group_info_text);
        ownerPortrait = (CircleImageView) findViewById(R.id.group_user_info_portrait);
        ownerNickname = (TextView) findViewById(R.id.group_user_info_nickname);
        ownerDescText = (TextView) findViewById(R.id.group_user_info_user_desc);
        ownerButton = (ImageButton) findViewById(R.id.group_user_info_btn);
        ownerButton.setOnClickListener(this);

        groupNameText = (TextView) findViewById(R.id.group_name);
        topicCountText = (TextView) findViewById(R.id.group_topic_count);
        createTimeText = (TextView) findViewById(R.id.group_create_time);
        descText = (TextView) findViewById(R.id.group_desc_content);
        memberCountText = (TextView) findViewById(R.id.group_chat_member_count);
        memberList = (LinearLayout) findViewById(R.id.group_chat_member_list);
        View moreMemberButton = findViewById(R.id.group_chat_member_list_btn);
        moreMemberButton.setOnClickListener(this);

        joinGroupChatLayout = findViewById(R.id.join_group_chat_layout);
        confirmJoinButton = (Button) findViewById(R.id.confirm_join_group_chat_btn);
        cancelJoinButton = (Button) findViewById(R.id.cancel_join_group_chat_btn);
        quitButton = (Button) findViewById(R.id.quit_group_chat_btn);
        confirmJoinButton.setOnClickListener(this);
        cancelJoinButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        ntfForbiddenLayout = findViewById(R.id.group_chat_ntf_forbidden_layout);
        ntfForbiddenText = (TextView) findViewById(R.id.group_chat_ntf_forbidden_text);
        ntfToggle = (ToggleButton) findViewById(R.id.group_chat_ntf_togglebutton);
        ntfToggle.setOnClickListener(this);

        toBbsGroupLayout = findViewById(R.id.chat_to_bbs_group_btn);
        toBbsGroupText = (TextView) findViewById(R.id.to_bbs_group_text);
        toBbsGroupLayout.setOnClickListener(this);

        FontApplier.apply(getApplicationContext(), titleText, ownerText, groupInfoText, ownerNickname, ownerDescText,
                groupNameText, topicCountText, createTimeText, descText, memberCountText,
                confirmJoinButton, cancelJoinButton, quitButton, toBbsGroupText, ntfForbiddenText);
    }

    /**
     * 刷新按钮
     */
    final void refreshButtons() {
        // Only the 0 state converts the group name for traditional text; state 1 shows the name as
        // stored.
        if (joinFlag == -2) {
            titleText.setText(R.string.bbs_group_chat_detail);
            confirmJoinButton.setVisibility(View.GONE);
            cancelJoinButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.GONE);
            ntfForbiddenLayout.setVisibility(View.GONE);
        } else if (joinFlag == -1) {
            titleText.setText(R.string.join_group_chat);
            confirmJoinButton.setVisibility(View.VISIBLE);
            cancelJoinButton.setVisibility(View.VISIBLE);
            quitButton.setVisibility(View.GONE);
            ntfForbiddenLayout.setVisibility(View.GONE);
        } else if (joinFlag == 0) {
            String sourceName = group.getName();
            String displayName = useTraditionalText ? chineseConverter.convert(sourceName) : sourceName;
            titleText.setText(displayName);
            confirmJoinButton.setVisibility(View.GONE);
            cancelJoinButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.VISIBLE);
            ntfForbiddenLayout.setVisibility(View.VISIBLE);
        } else if (joinFlag == 1) {
            titleText.setText(group.getName());
            confirmJoinButton.setVisibility(View.GONE);
            cancelJoinButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.GONE);
            ntfForbiddenLayout.setVisibility(View.VISIBLE);
        }
        // Recomputed on every call so a new total from loadMembers or the local +1 after joining
        // shows up. For example, memberCount 12 puts "12" into the format string.
        String countStr = String.format(getString(R.string.bbs_group_chat_members), Integer.toString(memberCount));
        memberCountText.setText(countStr);
    }

    /**
     * 绑定群信息数据
     */
    final void bindGroupInfo() {
        // Uses the small portrait when it is non-empty, otherwise the full portrait.
        String imgUrl = !TextUtils.isEmpty(group.getCreatedSportrait()) ? group.getCreatedSportrait() :
                group.getCreatedPortrait();
        AvatarUrls.getInstance(getApplicationContext()).load(imgUrl, ownerPortrait, R.drawable.ic_launcher);
        ownerNickname.setText(group.getCreatedNickname());
        String sourceGroup = group.getName();
        String displayGroup = useTraditionalText ? chineseConverter.convert(sourceGroup) : sourceGroup;
        groupNameText.setText(displayGroup);
        // The topic count is turned into a string with + "" so it fills the resource's %s slot.
        String sourceTopicCount = String.format(getString(R.string.bbs_group_topic_count), group.getTopicCount() + "");
        String displayTopicCount = useTraditionalText ? chineseConverter.convert(sourceTopicCount) : sourceTopicCount;
        topicCountText.setText(displayTopicCount);
        // A creation time of 0 is treated as unknown: the line is skipped and the view keeps
        // whatever text it already had.
        if (group.getCreatedTime() != 0) {
            String sourceCreateTime = String.format(getString(R.string.bbs_group_create_time),
                    DictUtils.formatDate(group.getCreatedTime()));
            String displayCreateTime = useTraditionalText
                    ? chineseConverter.convert(sourceCreateTime) : sourceCreateTime;
            createTimeText.setText(displayCreateTime);
        }
        String sourceDesc = group.getDescription();
        String displayDesc = useTraditionalText ? chineseConverter.convert(sourceDesc) : sourceDesc;
        descText.setText(displayDesc);
        String memberCountStr = String.format(getString(R.string.bbs_group_chat_members),
                Integer.toString(memberCount));
        memberCountText.setText(memberCountStr);
    }

    /**
     * 登录页返回后刷新群组信息
     * @param requestCode 请求标识
     * @param resultCode 结果标识
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the login screen reloads group info, whatever the result code, so the
        // screen reflects the session after login. The user still has to press join again.
        if (requestCode == REQUEST_LOGIN) {
            loadGroupInfo(group.getGroupId());
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.image_back://返回按钮
                finish();
                break;

            case R.id.group_user_info_btn://个人信息
                openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(), group.getCreatedPortrait());
                break;

            case R.id.group_chat_member_list_btn://群成员列表
                openMemberList(group);
                break;

            case R.id.chat_to_bbs_group_btn://从聊天页到讨论区
                //跳转到讨论区，强制拉网络的更新数据
                group.setShouldLoadFromNetwork(1);
                openBbsGroup(group);
                break;

            case R.id.group_chat_ntf_togglebutton://设置或者取消免打扰
                // By the time onClick runs, the ToggleButton has already flipped its own checked
                // state. The new value is taken from doNotDisturb instead, and the callbacks later
                // set the checked state to the status RongIM confirms.
                if (doNotDisturb) {
                    setNotificationStatus(false);
                } else {
                    setNotificationStatus(true);
                }
                break;

            case R.id.confirm_join_group_chat_btn://加入讨论
                // When logged out, login opens for result instead, and no join request is sent.
                if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    openLogin();
                } else {
                    joinGroup(group.getGroupId());
                    Analytics.logEvent(getApplicationContext(), "group_chat_join_click");
                }
                break;

            case R.id.cancel_join_group_chat_btn://取消加入讨论
                finish();
                break;

            case R.id.quit_group_chat_btn://退出讨论区
                showQuitDialog();
                Analytics.logEvent(getApplicationContext(), "group_chat_quit_click");
                break;
            default:
                break;
        }
    }


    /**
     * 加载频道
     */
    private void loadGroup(String groupId) {
        String url = UrlBuilder.appendParam("http://bbs.example/" + GROUP_GET_PATH, "groupId", groupId);
        GroupRequest request = new GroupRequest(url, new Response.Listener<GroupInfo>() {
            @Override
            public void onResponse(GroupInfo response) {
                // group is replaced only for status 200 with a non-null group. In every case,
                // errors included, the screen is redrawn and the owner's avatar is fetched for
                // whichever group is current.
                if (response.getStatus() == 200 && response.getGroup() != null) {
                    group = response.getGroup();
                }
                refreshButtons();
                bindGroupInfo();
                loadOwnerInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshButtons();
                bindGroupInfo();
                loadOwnerInfo();
            }
        });
        request.setTag(requestTag);
        request.send();
    }

    /**
     * 加载群主头像信息
     */
    final void loadOwnerInfo() {
        // Caching is off so the avatar reflects the owner's current profile. On failure, the
        // avatar bound from the group data stays.
        String url = UrlBuilder.appendParam("http://bbs.example/" + USER_INFO_PATH, "fuid", group.getCreatedUserId());
        UserInfoRequest request = new UserInfoRequest(url, new Response.Listener<UserInfoJson>() {
            @Override
            public void onResponse(UserInfoJson response) {
                if (response.getUserInfo() != null) {
                    String url;
                    if (!TextUtils.isEmpty(response.getUserInfo().getSportrait())) {
                        url  = response.getUserInfo().getSportrait();
                    } else {
                        url = response.getUserInfo().getPortrait();
                    }
                    AvatarUrls.getInstance(ImGroupChatDetailActivity.this).load(url, ownerPortrait,
                            R.drawable.ic_launcher);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.send();
    }

    /**
     * 加载群组信息
     * @param groupId 群组id
     */
    private void loadGroupInfo(String groupId) {
        String url = UrlBuilder.appendParam("http://bbs.example/" + GROUP_INFO_PATH, "groupId", groupId);
        GroupInfoRequest request = new GroupInfoRequest(url, new Response.Listener<GroupInfo>() {
            @Override
            public void onResponse(GroupInfo response) {
                // A null or non-200 reply redraws the current group but skips the owner reload.
                if (response == null || response.getStatus() != 200) {
                    refreshButtons();
                    bindGroupInfo();
                    return;
                }
                // On status 200 the whole group object is replaced, including fields that
                // loadGroup may have set earlier.
                group = response.getGroup();
                refreshButtons();
                bindGroupInfo();
                loadOwnerInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshButtons();
                bindGroupInfo();
            }
        });
        request.setTag(requestTag);
        request.send();
    }


    /**
     * 加载群成员
     * @param groupId 群组id
     */
    private void loadMembers(String groupId) {
        String url = UrlBuilder.appendParam("http://bbs.example/" + GROUP_MEMBERS_PATH, "groupId", groupId);
        // Requests page 1 with 6 entries, so the row shows at most six members while memberCount
        // holds the server's total, for example 40.
        url = UrlBuilder.appendParam(url, "pageNo", 1 + "");
        url = UrlBuilder.appendParam(url, "pageSize", 6 + "");
        GroupMembersRequest request = new GroupMembersRequest(url, new Response.Listener<GroupMembers>() {
            @Override
            public void onResponse(GroupMembers response) {
                // A failed or non-200 reply leaves the previous member row and count untouched.
                if (response == null || response.getStatus() != 200) {
                    return;
                }
                memberCount = response.getMemberTotalCount();
                refreshButtons();
                bindGroupInfo();
                // 添加群成员
                memberList.removeAllViews();
                List<UserBean> members = response.getMembers();
                if (members == null || members.size() <= 0) {
                    return;
                }
                for (UserBean userBean : members) {
                    LayoutInflater inflater = LayoutInflater.from(ImGroupChatDetailActivity.this);
                    // The row is inflated against memberList for layout params with attachToRoot
                    // false, then attached by the addView below.
                    View member = inflater.inflate(R.layout.list_item_group_chat_member, memberList, false);
                    CircleImageView memberPortrait =
                            (CircleImageView) member.findViewById(R.id.group_chat_member_portrait);
                    TextView memberName = (TextView) member.findViewById(R.id.group_chat_member_name);
                    String imgUrl;
                    if (!TextUtils.isEmpty(userBean.getSportrait())) {//设置头像
                        imgUrl = userBean.getSportrait();
                    } else {
                        imgUrl = userBean.getPortrait();
                    }
                    memberName.setText(userBean.getNickname());
                    AvatarUrls.getInstance(ImGroupChatDetailActivity.this).load(imgUrl, memberPortrait,
                            R.drawable.ic_launcher);
                    memberList.addView(member);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setTag(requestTag);
        request.send();
    }

    /**
     * 加入群组
     * @param groupId 群组id
     */
    private void joinGroup(final String groupId) {
        String url = UrlBuilder.appendParam("http://bbs.example/" + JOIN_GROUP_PATH, "groupId", groupId);
        GroupActionRequest request = new GroupActionRequest(url, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean response) {
                if (response.getStatus() != 200) {
                    showToast(R.string.join_group_chat_failed);
                    return;
                }
                // Switching to 0 makes refreshButtons show the quit button and notification row.
                // The count is raised locally instead of reloading members, for example 12 becomes
                // 13.
                joinFlag = 0;
                memberCount = memberCount + 1;
                // RESULT_OK tells a caller that started this screen for result that membership
                // changed; the local broadcast with the group id informs other listeners in the
                // app.
                setResult(Activity.RESULT_OK);
                Analytics.logEvent(ImGroupChatDetailActivity.this, "im_join_group_from_detail_success");
                showToast(R.string.join_group_chat_succeed);
                LocalBroadcastManager.getInstance(ImGroupChatDetailActivity.this).sendBroadcast(
                        new Intent("broadcast_user_join_group_chat").putExtra("bbs_param_group_id", groupId));
                refreshButtons();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(R.string.join_group_chat_failed);
            }
        });
        request.setTag(requestTag);
        request.send();
    }

    /**
     * Opens the RongIM group conversation for the current group id and name.
     */
    final void startChat() {
        RongIM.getInstance().startGroupChat(this, group.getGroupId(), group.getName());
    }

    /**
     * 展示退出群聊弹出框
     */
    private void showQuitDialog() {

        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.confirm_quit_group_chat);
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveText(R.string.yes);
        confirmDialog.setNegativeText(R.string.no);
        // Only the positive button is wired; no negative listener is set here, and quitGroup runs
        // only after confirmation.
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitGroup(group.getGroupId());
            }
        });
        confirmDialog.show();
    }

    /**
     * 退出群聊
     * @param groupId 群组id
     */
    final void quitGroup(String groupId) {
        String url = UrlBuilder.appendParam("http://bbs.example/" + QUIT_GROUP_PATH, "groupId", groupId);
        GroupActionRequest request = new GroupActionRequest(url, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean response) {
                if (response.getStatus() != 200) {
                    showToast(R.string.quit_group_chat_failed);
                    return;
                }
                // On success the screen sets RESULT_OK, broadcasts the group id and closes. A
                // non-200 status or a network error shows a toast and keeps the screen open.
                setResult(Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(ImGroupChatDetailActivity.this).sendBroadcast(
                        new Intent("broadcast_user_quit_group_chat").putExtra("bbs_param_group_id", groupId));
                finish();
                Analytics.logEvent(ImGroupChatDetailActivity.this, "im_quit_group_from_detail_success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(R.string.quit_group_chat_failed);
            }
        });
        request.setTag(requestTag);
        request.send();
    }

    /**
     * 获取群组的通知屏蔽状态
     */
    private void loadNotificationStatus() {
        // The initial toggle state comes from RongIM's stored status for this group. On error
        // nothing changes, so doNotDisturb stays false and the toggle keeps its layout state.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP,
                group.getGroupId(),
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        if (conversationNotificationStatus
                                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            doNotDisturb = true;
                            ntfToggle.setChecked(true);
                        } else {
                            doNotDisturb = false;
                            ntfToggle.setChecked(false);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    /**
     * 设置群组的免打扰属性
     * @param value true免打搅
     */
    private void setNotificationStatus(boolean value) {
        Conversation.ConversationNotificationStatus status;
        if (value) {
            status = Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        } else {
            status = Conversation.ConversationNotificationStatus.NOTIFY;
        }
        // Passes the requested status; the callback applies the status RongIM returns, not the
        // requested one.
        RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP,
                group.getGroupId(), status,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        if (conversationNotificationStatus
                                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            doNotDisturb = true;
                            ntfToggle.setChecked(true);
                        } else {
                            doNotDisturb = false;
                            ntfToggle.setChecked(false);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Puts the toggle back to the last confirmed state, undoing the flip the
                        // button made on click.
                        ntfToggle.setChecked(doNotDisturb);
                    }
                });
    }

    private void openBbsGroup(Group group) {
        Intent intent = new Intent(this, BBSViewGroupActivity.class);
        // The extra is a boolean true here, while openMemberList puts MODE_VIEW under the same
        // key.
        intent.putExtra("bbs_param_from_group_chat_flag", true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开个人详情
     * @param userId 用户id
     * @param nickname 用户昵称
     * @param portrait 头像图片地址
     */
    private void openUserInfo(String userId, String nickname, String portrait) {
        // Nothing happens for an empty user id.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserAccount mineAccount = AccountManager.getInstance(getApplicationContext()).getCurrentUser();
        // Opens the user's own page without a network check; other users' pages need a connection
        // and get a toast otherwise.
        if (mineAccount != null && userId.equals(mineAccount.getUserId())) {//是自己
            Intent myIntent = new Intent(this, MineInfoActivity.class);
            startActivity(myIntent);
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(R.string.network_disabled);
                return;
            }
            Intent netIntent = new Intent(this, NetUserInfoActivity.class);
            netIntent.putExtra("bbs_param_user_id", userId);
            netIntent.putExtra("bbs_param_user_nickname", nickname);
            netIntent.putExtra("bbs_param_user_portrait", portrait);
            startActivity(netIntent);
        }
    }

    /**
     * 打开群成员列表
     * @param group 群组
     */
    private void openMemberList(Group group) {
        Intent intent = new Intent(this, GroupChatMemberActivity.class);
        intent.putExtra("bbs_param_from_group_chat_flag", GroupChatMemberActivity.MODE_VIEW);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开登陆页
     */
    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The close flag goes to the login screen; REQUEST_LOGIN routes its return to
        // onActivityResult.
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Volley delivers no response for cancelled requests, so their listeners cannot touch
        // views after destroy. The RongIM callbacks are not covered by this tag.
        RequestQueue requestQueue = RequestQueueHolder.getQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
        }
    }
}
