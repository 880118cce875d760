package com.kk.poemteahouse.account;

/**
 * The signed-in user: id, nickname and the stored path of the avatar.
 */
public class UserAccount {

    private final String userId;
    private final String name;
    private final String avatar;

    public UserAccount(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
