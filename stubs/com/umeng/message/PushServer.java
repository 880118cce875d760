// Stand-in for the Umeng push cloud: the server side of the push stand-in, delivering a message
// to the app on this device.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public final class PushServer {

    private PushServer() {
    }

    /** A custom message goes to the app's dealWithCustomMessage, any other to dealWithNotificationMessage. */
    public static void deliver(Context context, UMessage msg, boolean custom) {
        UmengMessageHandler handler = PushAgent.getInstance(context).messageHandler;
        if (custom) {
            handler.dealWithCustomMessage(context, msg);
        } else {
            handler.dealWithNotificationMessage(context, msg);
        }
    }
}
