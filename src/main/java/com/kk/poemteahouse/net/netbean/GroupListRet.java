package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of api/group/list.do: a page of BBS groups.
 */
public class GroupListRet extends BaseJsonBean {
    private List<Group> data;

    public List<Group> getData() {
        return data;
    }
}
