// Stand-in for the Umeng push SDK's message handler (not served).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Receives the pushes that arrive; the app extends it. */
public class UmengMessageHandler {

    /** A custom message: the app decides what it means; nothing happens here. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** A notification message: posted with its title and text; a click reaches the click handler. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        PushAgent.getInstance(context).postNotification(msg);
    }
}
