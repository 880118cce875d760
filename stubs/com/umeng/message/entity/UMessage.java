// Stand-in for the Umeng push SDK's message (not served): what one push carries.
package com.umeng.message.entity;

public class UMessage {
    public String message_id;
    /** The custom payload: all of a custom message, the extra data of a notification message. */
    public String custom;
    public String title;
    public String text;
}
