/*
 * Plain holder for an IM user's id, display name and avatar URL, with a getter and a setter for
 * each and no checks on the values.
 */
package com.kk.poemteahouse.rongim;

/**
 * All three fields start null, and the setters store null or empty strings as given.
 */
public class ImUserInfo {

    /** 用户的ID */
    private String userId;
    /** 用户的呢称 */
    private String userName;
    /** 用户的头像url */
    private String avatarUrl;

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户ID
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户昵称
     *
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取用户头像地址
     *
     * @return
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * 设置用户头像地址
     *
     * @param avatarUrl
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
