package com.kk.poemteahouse.net.netbean;

import java.util.List;

/**
 * Answer of api/topic/list.do: one page of topics.
 */
public class TopicListRet extends BaseJsonBean {
    private List<Topic> data;

    public List<Topic> getData() {
        return data;
    }
}
