/*
 * Gson leaves data null when the answer carries no profile.
 */
package com.kk.poemteahouse.net.netbean;

/**
 * Answer of api/profile/userInfo.do.
 */
public class NetUserInfoRet extends BaseJsonBean {
    private NetUser data;

    public NetUser getData() {
        return data;
    }
}
