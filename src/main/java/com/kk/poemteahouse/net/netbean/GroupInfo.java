package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/group/get.do and api/im/getGroupInfo.do, read through {@link #getGroup()}.
 */
public class GroupInfo extends GroupInfoRet {
    public Group getGroup() {
        return getData();
    }
}
