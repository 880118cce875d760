package com.kk.poemteahouse.net.netbean;

/**
 * A user in a list (fans, follows, group members): {@link UserBean} plus the follow status as the
 * caller sees it (0 self, 1 none, 2 following, 3 followed by, 4 both) and a pinyin sort key that
 * the client fills in.
 */
public class RelatedUser extends UserBean {
    private int followStatus;
    private String pinyin;

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
