/*
 * Carries one BBS group between screens as a Parcelable. The parcel constructor and writeToParcel
 * handle the same eleven fields in the same order and with the same types, because a Parcel stores
 * no field names. The no-argument constructor and the setters serve objects that are built from a
 * parsed answer or by the client.
 */
package com.kk.poemteahouse.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A BBS group (a board; a group chat shares its id). {@code img} and {@code createdPortrait} are
 * stored paths (see AvatarUrls.getUrl), {@code createdSportrait} a URL. {@code createdTime} is in
 * milliseconds. {@code shouldLoadFromNetwork} is set by the client: 1 tells the screen that opens
 * the group to load the rest of it from the server.
 */
public class Group implements Parcelable {
    private String groupId;
    private String name;
    private String img;
    private String description;
    private String createdUserId;
    private String createdNickname;
    private String createdPortrait;
    private String createdSportrait;
    private long createdTime;
    private int topicCount;
    private int shouldLoadFromNetwork;

    public Group() {
    }

    /**
     * Reads back exactly what writeToParcel wrote: eight strings, then createdTime as a long, then
     * topicCount and shouldLoadFromNetwork as ints. Adding or moving a field on one side only
     * makes every later value come out wrong.
     */
    protected Group(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        img = in.readString();
        description = in.readString();
        createdUserId = in.readString();
        createdNickname = in.readString();
        createdPortrait = in.readString();
        createdSportrait = in.readString();
        createdTime = in.readLong();
        topicCount = in.readInt();
        shouldLoadFromNetwork = in.readInt();
    }

    /**
     * flags are not consulted and every field is written each time. A null string passes through
     * writeString and comes back null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(description);
        dest.writeString(createdUserId);
        dest.writeString(createdNickname);
        dest.writeString(createdPortrait);
        dest.writeString(createdSportrait);
        dest.writeLong(createdTime);
        dest.writeInt(topicCount);
        dest.writeInt(shouldLoadFromNetwork);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The system uses this to rebuild a Group from an Intent extra or a Bundle. newArray only
     * sizes the array and leaves its slots null.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    /**
     * There is no setter for description, createdPortrait, createdSportrait, createdTime or
     * topicCount; those fields come only from the parsed answer or from a Parcel.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a stored path, not a URL. AvatarUrls.getUrl turns it into one by prefixing
     * IMAGE_BASE, without a leading slash, and it keeps an http or https URL unchanged.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    public String getCreatedNickname() {
        return createdNickname;
    }

    public void setCreatedNickname(String createdNickname) {
        this.createdNickname = createdNickname;
    }

    public String getCreatedPortrait() {
        return createdPortrait;
    }

    /**
     * Unlike createdPortrait this is already a URL, so it needs no AvatarUrls.getUrl step.
     */
    public String getCreatedSportrait() {
        return createdSportrait;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public int getShouldLoadFromNetwork() {
        return shouldLoadFromNetwork;
    }

    /**
     * Set this before the group is parceled, since writeToParcel writes the value last and the
     * receiving screen reads the parceled copy.
     */
    public void setShouldLoadFromNetwork(int shouldLoadFromNetwork) {
        this.shouldLoadFromNetwork = shouldLoadFromNetwork;
    }
}
