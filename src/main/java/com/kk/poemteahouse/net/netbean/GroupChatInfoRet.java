package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/im/getGroupInfo.do read as a group chat (with the caller's role).
 */
public class GroupChatInfoRet extends BaseJsonBean {
    private GroupChat data;

    public GroupChat getData() {
        return data;
    }
}
