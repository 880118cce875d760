package com.kk.poemteahouse.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Gives support-library fragment activities the same pair of short toast helpers, taking either a
 * string resource or literal text.
 */
public class BaseFragmentActivity extends FragmentActivity {

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
