/*
 * Shows a BBS group passed as the bbs_param_group extra. When that copy is flagged for it, the
 * full group is requested and the screen is redrawn from the response. Without a group id the
 * screen closes before any layout is set.
 */
package com.kk.poemteahouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.kk.poemteahouse.R;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupInfo;
import com.kk.poemteahouse.net.request.GroupRequest;
import com.kk.poemteahouse.util.UrlBuilder;

/**
 * A BBS group: image, name, topic count and description; loaded from the server first when the
 * group says so (shouldLoadFromNetwork == 1).
 */
public class BBSViewGroupActivity extends BaseFragmentActivity implements View.OnClickListener {
    Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getIntent().getParcelableExtra("bbs_param_group");
        // Checked before setContentView, so the code after it may assume that group and its id
        // exist.
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            finish();
            return;
        }
        setContentView(R.layout.ac_info);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.info_portrait).setVisibility(View.VISIBLE);
        showGroup();
        if (group.getShouldLoadFromNetwork() == 1) {
            String url = UrlBuilder.appendParam("http://bbs.example/api/group/get.do", "groupId", group.getGroupId());
            new GroupRequest(url, new Response.Listener<GroupInfo>() {
                @Override
                public void onResponse(GroupInfo response) {
                    // Any other status leaves the intent's copy on screen without a message.
                    if (response.getStatus() == 200) {
                        group = response.getGroup();
                        showGroup();
                    }
                }
            }, null).send();
        }
    }

    private void showGroup() {
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(group.getName());
        ((TextView) findViewById(R.id.info_name)).setText(String.format(getString(R.string.bbs_group_topic_count),
                group.getTopicCount()));
        ((TextView) findViewById(R.id.info_desc)).setText(group.getDescription());
        // The image path goes through AvatarUrls.getUrl before it is loaded into the portrait
        // view, with the launcher icon as the fallback drawable.
        AvatarUrls.getInstance(this).load(AvatarUrls.getUrl(group.getImg()), (ImageView) findViewById(R.id.info_portrait),
                R.drawable.ic_launcher);
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view given this listener.
        finish();
    }
}
