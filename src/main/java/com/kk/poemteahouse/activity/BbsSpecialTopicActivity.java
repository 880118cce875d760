/*
 * Shows a special topic opened from a banner tap. It puts the id string from the intent on screen
 * and loads the picture URL into the image view, with the default banner drawable. It makes no
 * network request of its own.
 */
package com.kk.poemteahouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.image.AvatarUrls;

/**
 * A special topic, as its banner gives it: the picture (extra bbs_param_pic_url) and the id
 * (extra bbs_param_special_id).
 */
public class BbsSpecialTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_special_topic);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.bbs_special_topic);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.special_topic_id)).setText(getIntent().getStringExtra("bbs_param_special_id"));
        // The URL is used as given, unlike the portrait screens, which pass stored paths through
        // AvatarUrls.getUrl.
        AvatarUrls.getInstance(this).load(getIntent().getStringExtra("bbs_param_pic_url"),
                (ImageView) findViewById(R.id.special_topic_pic), R.drawable.bbs_banner_default);
    }
}
