/*
 * Title-bar screen for a sub conversation list. The title is chosen from the type query parameter
 * of the launching intent's data URI, and the back button closes the screen.
 */
package com.kk.poemteahouse.rongim.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.activity.BaseFragmentActivity;

public class SubConversationListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_conversationsub_list);
        View backBtn = findViewById(R.id.image_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_only_bar_name);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        // The intent must carry a data URI. A missing or empty type leaves the title as laid out,
        // and an unknown type falls back to the generic chat string.
        String type = getIntent().getData().getQueryParameter("type");
        if (!TextUtils.isEmpty(type)) {
            // The known values are group, private, discussion and system. Only discussion uses a
            // literal title instead of a string resource.
            if (type.equals("group")) {
                titleView.setText(R.string.im_group_chat);
            } else if (type.equals("private")) {
                titleView.setText(R.string.im_chat_start);
            } else if (type.equals("discussion")) {
                titleView.setText("讨论组");
            } else if (type.equals("system")){
                titleView.setText(R.string.im_system_ntf);
            } else {
                titleView.setText(R.string.chat);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }
}
