package com.kk.poemteahouse.net.netbean;

/**
 * A group chat as the hot list and api/im/getGroupInfo.do answer it. {@code role} is the caller's:
 * -2 guest, -1 not a member, 0 member, 1 creator. {@code lastReplyTime} is in milliseconds (0:
 * none). {@code groupType} is set by the client: the row style of the home list.
 */
public class GroupChat {
    private String groupId;
    private String name;
    private String img;
    private String description;
    private int role;
    private int memberCount;
    private long lastReplyTime;
    private int groupType;

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public long getLastReplyTime() {
        return lastReplyTime;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
