package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/profile/userInfo.do, read through {@link #getUserInfo()}.
 */
public class UserInfoJson extends NetUserInfoRet {
    public NetUser getUserInfo() {
        return getData();
    }
}
