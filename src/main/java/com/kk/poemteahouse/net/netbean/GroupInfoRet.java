package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/group/get.do; status -596 when the group does not exist.
 */
public class GroupInfoRet extends BaseJsonBean {
    private Group data;

    public Group getData() {
        return data;
    }
}
