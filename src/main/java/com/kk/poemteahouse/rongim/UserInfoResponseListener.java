/*
 * Turns a successful user-info reply into an ImUserDetail keyed by the requested id, refreshes
 * RongIM's user cache with it, and stores it in memory and persistently for userCacheDays days.
 */
package com.kk.poemteahouse.rongim;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.NetUser;
import com.kk.poemteahouse.net.netbean.NetUserInfoRet;
import com.kk.poemteahouse.util.DictUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

final class UserInfoResponseListener implements Response.Listener<NetUserInfoRet> {
    final String userId;
    UserInfoResponseListener(String userId){
        this.userId = userId;
    }

    @Override
    public void onResponse(NetUserInfoRet userInfoRet) {
        if(userInfoRet != null && userInfoRet.getStatus() == 200){
            NetUser user = userInfoRet.getData();
            if(user != null && !TextUtils.isEmpty(user.getUserId())){
                ImUserDetail im = new ImUserDetail();
                // The requested id is stored as the token instead of the id in the reply, because
                // ImInfoCache accepts a cached entry only when its token equals the id being
                // looked up.
                im.setToken(userId);

                if(!TextUtils.isEmpty(user.getNickname())){
                    im.setNickname(user.getNickname());
                }else{
                    // A one-space fallback keeps the nickname non-empty, so ImInfoCache lookups
                    // accept the entry.
                    im.setNickname(" ");
                }

                String avatar = null;
                // A non-empty small portrait is used directly; otherwise the full portrait is
                // passed through AvatarUrls.
                if(!TextUtils.isEmpty(user.getSportrait())){
                    avatar = user.getSportrait();
                }else {
                    avatar = AvatarUrls.getUrl(user.getPortrait());
                }
                im.setAvatarUrl(avatar);

                UserInfo info = new UserInfo(userId, im.getNickname(), Uri.parse(im.getAvatarUrl()));
                RongIM.getInstance().refreshUserInfoCache(info);

                String key = DictUtils.hash(userId.getBytes());
                ImInfoCache.userCache.put(key, im);
                ImInfoCache.cacheService.put(key, new Gson().toJson(im), ImInfoCache.userCacheDays * 24 * 60 * 60);
            }
        }
    }
}
