/*
 * Handles a successful group-info reply by turning the group into an ImUserInfo entry, pushing it
 * into RongIM's group cache, and storing it under a hash of the group id, both in memory and in
 * the persistent store for groupCacheDays days.
 */
package com.kk.poemteahouse.rongim;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.Group;
import com.kk.poemteahouse.net.netbean.GroupInfoRet;
import com.kk.poemteahouse.util.DictUtils;

import io.rong.imkit.RongIM;

final class GroupInfoResponseListener implements Response.Listener<GroupInfoRet> {
    /**
     * The id the request was made for; it becomes the cache key and the RongIM group id, and the
     * id inside the reply is not used.
     */
    final String groupId;
    GroupInfoResponseListener(String groupId){
        this.groupId = groupId;
    }

    @Override
    public void onResponse(GroupInfoRet groupInfoRet) {
        if(groupInfoRet != null && groupInfoRet.getStatus() == 200){
            Group group = groupInfoRet.getData();
            if(group != null && !TextUtils.isEmpty(group.getGroupId())){
                ImUserInfo entry = new ImUserInfo();
                entry.setUserId(groupId);
                entry.setUserName(group.getName());
                entry.setAvatarUrl(AvatarUrls.getUrl(group.getImg()));

                io.rong.imlib.model.Group info = new io.rong.imlib.model.Group(groupId,
                        entry.getUserName(), Uri.parse(entry.getAvatarUrl()));
                RongIM.getInstance().refreshGroupInfoCache(info);

                String key = DictUtils.hash(groupId.getBytes());
                ImInfoCache.groupCache.put(key, entry);
                // Expiry is given in seconds; with groupCacheDays at 7 this is 7 × 86400 = 604800.
                ImInfoCache.cacheService.put(key, new Gson().toJson(entry), ImInfoCache.groupCacheDays * 24 * 60 * 60);
            }
        }
    }
}
