/*
 * Builds an ACTION_SEND intent aimed at one platform's package, with the text and link as
 * EXTRA_TEXT and an optional image stream. It starts the intent for a result and turns that result
 * into a toast.
 */
package com.kk.poemteahouse.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.poemteahouse.R;

/** Shares to a platform's app with ACTION_SEND; the platforms' share SDKs are not built in. */
public class ShareManager {

    /** The page's script passes these ordinals. */
    public enum SharePlatform {
        /**
         * WEIXIN_CIRCLE and WEIXIN share a package, so both build the same intent.
         */
        WEIXIN_CIRCLE("com.tencent.mm"), WEIXIN("com.tencent.mm"), QQ("com.tencent.mobileqq"),
        QZONE("com.qzone"), SINA("com.sina.weibo");

        public final String packageName;

        SharePlatform(String packageName) {
            this.packageName = packageName;
        }
    }

    public static final int REQUEST_SHARE = 0x5a;

    private final Activity activity;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void share(SharePlatform platform, String title, String content, int imageRes, String url) {
        shareWithImageUrl(platform, title, content,
                "android.resource://" + activity.getPackageName() + "/" + imageRes, url);
    }

    public void shareWithImageUrl(SharePlatform platform, String title, String content, String imageUrl,
            String linkUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.packageName).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link follows the text after one space; with no link, the text is sent alone.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(linkUrl) ? content : content + " " + linkUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
        }
        try {
            // Thrown when the package is not installed or has no activity that takes this share; a
            // toast reports it instead.
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.share_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** The platform app's answer to a share. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            // Any result but RESULT_OK shows the cancel toast, including RESULT_CANCELED from a
            // platform that sets no result.
            Toast.makeText(activity, resultCode == Activity.RESULT_OK ? R.string.share_success
                    : R.string.share_cancel, Toast.LENGTH_SHORT).show();
        }
    }
}
