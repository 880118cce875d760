package com.kk.poemteahouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;
import com.kk.poemteahouse.account.UserAccount;
import com.kk.poemteahouse.image.AvatarUrls;

/**
 * The signed-in user's own page: portrait and name.
 */
public class MineInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount user = AccountManager.getInstance(this).getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.ac_info);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.mine_info);
        ((TextView) findViewById(R.id.info_name)).setText(user.getName());
        ImageView portrait = (ImageView) findViewById(R.id.info_portrait);
        portrait.setVisibility(View.VISIBLE);
        AvatarUrls.getInstance(this).load(AvatarUrls.getUrl(user.getAvatar()), portrait, R.drawable.ic_launcher);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
