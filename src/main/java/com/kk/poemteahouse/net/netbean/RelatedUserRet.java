package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/profile/follow.do and unfollow.do: the user with the caller's new follow status.
 */
public class RelatedUserRet extends BaseJsonBean {
    private RelatedUser data;

    public RelatedUser getData() {
        return data;
    }
}
