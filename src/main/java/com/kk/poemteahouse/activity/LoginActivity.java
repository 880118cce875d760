/*
 * Collects a user id and a nickname and signs in with them through AccountManager, which stores
 * them and broadcasts the sign-in. Both fields are trimmed and must be non-empty.
 */
package com.kk.poemteahouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.account.AccountManager;

/**
 * Sign-in stand-in: the sign-in service is not rebuilt, so a user id and a nickname are taken as
 * given and kept by AccountManager.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_CLOSE_FLAG = "bbs_param_login_close_flag";

    private EditText userIdEdit;
    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        userIdEdit = (EditText) findViewById(R.id.login_user_id);
        nicknameEdit = (EditText) findViewById(R.id.login_nickname);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String userId = userIdEdit.getText().toString().trim();
        String nickname = nicknameEdit.getText().toString().trim();
        // An id of three spaces trims to empty, so the input error shows instead of a sign-in.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(nickname)) {
            showToast(R.string.login_input_empty);
            return;
        }
        AccountManager.getInstance(this).login(userId, nickname);
        // Callers that set the close flag get RESULT_OK; other callers get the default result even
        // though the sign-in succeeded.
        if (getIntent().getBooleanExtra(PARAM_CLOSE_FLAG, false)) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
