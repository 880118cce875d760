/*
 * Shows one BBS topic's title, its author with a formatted time, and its content. The topic comes
 * from the intent and is replaced by the server copy when the topic asks for it. In funny mode
 * prev/next buttons appear and walk the list held by FunnyTopicStore.shared. The current topic's
 * position in that list is found again after every page turn and every refresh broadcast from the
 * store.
 */
package com.kk.poemteahouse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.net.netbean.Topic;
import com.kk.poemteahouse.net.netbean.TopicRet;
import com.kk.poemteahouse.net.request.ApiRequest;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.UrlBuilder;
import com.kk.poemteahouse.view.BbsHomeFragment;
import com.kk.poemteahouse.view.FunnyTopicStore;

import java.util.List;

/**
 * A topic (extra bbs_param_topic), loaded from the server when its shouldLoadFromNetwork is 1. In
 * funny mode (extra bbs_param_funny_flag) it pages through FunnyTopicStore's topics from the
 * given one, and takes them anew when the store announces a new page.
 */
public class BBSTopicDetailActivity extends BaseActivity
        implements View.OnClickListener, Response.Listener<TopicRet>, Response.ErrorListener {

    Topic topic;
    /**
     * Set only in funny mode; onClick reads it for the paging buttons, which sit in the paging
     * area that is made visible only then.
     */
    List<Topic> funnyTopics;
    int index;
    private TextView titleText;
    private TextView authorText;
    private TextView contentText;
    private View prevButton;
    private View nextButton;

    /**
     * Fires on FunnyTopicStore.ACTION_REFRESH, so a newly loaded page replaces the snapshot and
     * the buttons' enabled state is recomputed.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFunnyTopics();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_topic_detail);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.bbs_topic_detail);
        findViewById(R.id.image_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.topic_detail_title);
        authorText = (TextView) findViewById(R.id.topic_detail_author);
        contentText = (TextView) findViewById(R.id.topic_detail_content);
        prevButton = findViewById(R.id.topic_detail_prev);
        nextButton = findViewById(R.id.topic_detail_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        topic = getIntent().getParcelableExtra("bbs_param_topic");
        // The bbs_param_topic extra must be present, because showTopic and the network check below
        // dereference topic.
        showTopic();
        if (getIntent().getBooleanExtra(BbsHomeFragment.PARAM_FUNNY_FLAG, false)) {
            findViewById(R.id.topic_detail_paging).setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(FunnyTopicStore.ACTION_REFRESH));
            loadFunnyTopics();
        }
        // The intent's copy is already on screen while this request runs, and a good response
        // replaces it.
        if (topic.getShouldLoadFromNetwork() == 1) {
            new ApiRequest<>(UrlBuilder.appendParam("http://bbs.example/api/topic/get.do", "topicId", topic.getTopicId()), this, this).send();
        }
    }

    private void showTopic() {
        titleText.setText(topic.getTitle());
        // A topic with no nickname gets no author line at all, not even the time.
        authorText.setText(TextUtils.isEmpty(topic.getCreatedNickname()) ? ""
                : topic.getCreatedNickname() + "  " + DictUtils.formatTime(topic.getCreatedTime(), this));
        contentText.setText(topic.getContent());
    }

    /** Takes the store's topics; index is the shown topic's place among them, or -1. */
    void loadFunnyTopics() {
        funnyTopics = FunnyTopicStore.shared.getTopics();
        index = -1;
        // The loop does not break, so when an id appears twice the last match wins: ids [a, b, a]
        // with the current topic a give index 2.
        for (int i = 0; i < funnyTopics.size(); i++) {
            if (TextUtils.equals(funnyTopics.get(i).getTopicId(), topic.getTopicId())) {
                index = i;
            }
        }
        // With index -1, prev is off but next stays on whenever the list is non-empty, and a next
        // tap then jumps to the first topic.
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index + 1 < funnyTopics.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
            return;
        }
        // Any click other than back is a paging button. loadFunnyTopics then finds the index again
        // from the new topic's id rather than adding one.
        topic = funnyTopics.get(v == nextButton ? index + 1 : index - 1);
        showTopic();
        loadFunnyTopics();
    }

    @Override
    public void onResponse(TopicRet ret) {
        // Only status 200 with data replaces the topic. Otherwise the server's message is toasted,
        // or the generic failure text when the body is null.
        if (ret != null && ret.getStatus() == 200 && ret.getData() != null) {
            topic = ret.getData();
            showTopic();
        } else {
            showToast(ret == null ? getString(R.string.bbs_topic_load_failed) : ret.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showToast(R.string.bbs_topic_load_failed);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
