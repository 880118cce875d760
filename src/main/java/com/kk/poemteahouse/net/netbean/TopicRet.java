package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/topic/get.do: one topic.
 */
public class TopicRet extends BaseJsonBean {
    private Topic data;

    public Topic getData() {
        return data;
    }
}
