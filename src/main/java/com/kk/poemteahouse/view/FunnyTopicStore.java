package com.kk.poemteahouse.view;

import com.kk.poemteahouse.net.netbean.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * The last page of topics the home list loaded, for the topic screen's funny mode to page
 * through. A new page is announced with the local broadcast ACTION_REFRESH.
 */
public class FunnyTopicStore {
    public static final String ACTION_REFRESH = "com.kk.poemteahouse.action.broadcast_funny_new_data_refresh";
    public static final FunnyTopicStore shared = new FunnyTopicStore();

    private final List<Topic> topics = new ArrayList<>();

    public synchronized void clear() {
        topics.clear();
    }

    public synchronized void setTopics(List<Topic> list) {
        topics.clear();
        topics.addAll(list);
    }

    /** A copy of the topics held. */
    public synchronized List<Topic> getTopics() {
        return new ArrayList<>(topics);
    }
}
