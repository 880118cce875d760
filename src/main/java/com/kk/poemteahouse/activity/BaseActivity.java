package com.kk.poemteahouse.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * Gives plain activities two short toast helpers, one taking a string resource and one taking
 * literal text.
 */
public class BaseActivity extends Activity {

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
