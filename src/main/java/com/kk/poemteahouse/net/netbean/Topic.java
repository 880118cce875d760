/*
 * Carries one BBS topic between screens as a Parcelable. Its eleven fields are written in a fixed
 * order, and the Parcel constructor reads them back in that same order, because a Parcel stores no
 * field names. Only three fields have setters; the rest come from the parsed answer.
 */
package com.kk.poemteahouse.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A BBS topic. {@code type}: 0 a normal topic, 1 a funny topic, 2 a topic that stands for its
 * group. {@code createdPortrait} is a stored path (see AvatarUrls.getUrl), {@code createdTime} in
 * milliseconds. {@code groupType} (the row style of the home list) and
 * {@code shouldLoadFromNetwork} (1: the detail screen loads the topic from the server) are set by
 * the client.
 */
public class Topic implements Parcelable {
    private String topicId;
    private int type;
    private String title;
    private String content;
    private String groupId;
    private String createdUserId;
    private String createdNickname;
    private String createdPortrait;
    private long createdTime;
    private int groupType;
    private int shouldLoadFromNetwork;

    public Topic() {
    }

    /**
     * The order mixes types: a string, the int type, six strings, the long createdTime, then two
     * ints. Any mismatch with writeToParcel misreads every field after it.
     */
    protected Topic(Parcel in) {
        topicId = in.readString();
        type = in.readInt();
        title = in.readString();
        content = in.readString();
        groupId = in.readString();
        createdUserId = in.readString();
        createdNickname = in.readString();
        createdPortrait = in.readString();
        createdTime = in.readLong();
        groupType = in.readInt();
        shouldLoadFromNetwork = in.readInt();
    }

    /**
     * flags are ignored. A null title or content is written as null and comes back null from
     * readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(groupId);
        dest.writeString(createdUserId);
        dest.writeString(createdNickname);
        dest.writeString(createdPortrait);
        dest.writeLong(createdTime);
        dest.writeInt(groupType);
        dest.writeInt(shouldLoadFromNetwork);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Intent extras and Bundles rebuild a Topic. newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public String getTopicId() {
        return topicId;
    }

    /**
     * Only topicId, groupType and shouldLoadFromNetwork have setters; every other field comes from
     * the parsed answer or from a Parcel.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getCreatedUserId() {
        return createdUserId;
    }

    public String getCreatedNickname() {
        return createdNickname;
    }

    /**
     * Returns a stored path. AvatarUrls.getUrl keeps an http or https URL as it is and otherwise
     * joins the path to IMAGE_BASE, dropping one leading slash.
     */
    public String getCreatedPortrait() {
        return createdPortrait;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getGroupType() {
        return groupType;
    }

    /**
     * groupType is written to the Parcel, so a row style chosen by the client survives passing the
     * topic to another screen.
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getShouldLoadFromNetwork() {
        return shouldLoadFromNetwork;
    }

    /**
     * Set this before the topic is parceled, since the receiving screen reads the parceled copy,
     * where the value is written last.
     */
    public void setShouldLoadFromNetwork(int shouldLoadFromNetwork) {
        this.shouldLoadFromNetwork = shouldLoadFromNetwork;
    }
}
