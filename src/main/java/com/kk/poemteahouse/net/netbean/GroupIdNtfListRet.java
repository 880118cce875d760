package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of api/im/getMemberGroups.do: the ids of the caller's group chats.
 */
public class GroupIdNtfListRet extends BaseJsonBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
