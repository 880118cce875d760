package com.kk.poemteahouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.image.AvatarUrls;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Another user's page: portrait and nickname from the extras, and a button that opens a private
 * chat unless the page was opened from a conversation.
 */
public class NetUserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    String userId;
    String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("bbs_param_user_id");
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        nickname = getIntent().getStringExtra("bbs_param_user_nickname");
        setContentView(R.layout.ac_info);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.user_info);
        ((TextView) findViewById(R.id.info_name)).setText(TextUtils.isEmpty(nickname) ? userId : nickname);
        ImageView portrait = (ImageView) findViewById(R.id.info_portrait);
        portrait.setVisibility(View.VISIBLE);
        AvatarUrls.getInstance(this).load(AvatarUrls.getUrl(getIntent().getStringExtra("bbs_param_user_portrait")),
                portrait, R.drawable.ic_launcher);
        if (!getIntent().getBooleanExtra("bbs_param_from_conversation", false)) {
            Button chat = (Button) findViewById(R.id.info_button);
            chat.setText(R.string.send_message);
            chat.setVisibility(View.VISIBLE);
            chat.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_button) {
            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, userId, nickname);
        } else {
            finish();
        }
    }
}
