package com.kk.poemteahouse.net.netbean;

/**
 * A user's public profile (api/profile/userInfo.do); the fields are those of {@link UserBean}.
 */
public class NetUser extends UserBean {
}
