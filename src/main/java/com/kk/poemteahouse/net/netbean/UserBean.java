package com.kk.poemteahouse.net.netbean;

/**
 * A user as the API answers it. {@code portrait} is a stored path (see AvatarUrls.getUrl),
 * {@code sportrait} the URL of a small portrait, possibly empty.
 */
public class UserBean {
    private String userId;
    private String nickname;
    private String portrait;
    private String sportrait;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSportrait() {
        return sportrait;
    }
}
