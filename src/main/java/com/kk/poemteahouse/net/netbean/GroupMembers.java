package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of api/im/getGroupMembers.do: one page of members and the group's member count.
 */
public class GroupMembers extends BaseJsonBean {
    private List<UserBean> data;
    private int memberTotalCount;

    public List<UserBean> getMembers() {
        return data;
    }

    public int getMemberTotalCount() {
        return memberTotalCount;
    }
}
