/*
 * Gson fills data from the answer's data array; the field stays null when that array is absent.
 */
package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of api/im/getHotGroupList.do.
 */
public class GroupChatListRet extends BaseJsonBean {
    private List<GroupChat> data;

    public List<GroupChat> getData() {
        return data;
    }
}
