package com.kk.poemteahouse.rongim;

/**
 * Holds an IM user's display nickname and avatar URL; token holds the id of that user (the cache
 * stores the entry as JSON under these field names). Fields start null, and the setters store
 * values without checks.
 */
public class ImUserDetail {

    /** 当前用户要显示的昵称 */
    private String nickname;
    /** 当前用户要显示的头像url */
    private String avatarUrl;
    /**
     * 凭证
     */
    private String token;

    /**
     * 获取凭证
     *
     * @return
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置凭证
     *
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * 设置用户昵称
     *
     * @param nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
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
