package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of a user list (api/im/getGroupMembers.do, api/profile/fans.do, api/profile/follows.do):
 * one page of users.
 */
public class FocusUserListRet extends BaseJsonBean {
    private List<RelatedUser> data;

    public List<RelatedUser> getData() {
        return data;
    }
}
