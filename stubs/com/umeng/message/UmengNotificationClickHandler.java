// Stand-in for the Umeng push SDK's notification click handler (not served).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Called when the user clicks a notification that the push SDK posted; the app extends it. */
public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
