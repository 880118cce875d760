/*
 * Answers RongIM user and group lookups from a two-level cache: an in-memory LruCache first, then
 * a persistent CacheStore holding Gson JSON, both keyed by a hash of the id. When both miss and
 * the network is up, a request is started. Its response listeners later fill both levels and
 * refresh RongIM's cache, so the first lookup returns a placeholder user or a null group.
 * cacheService is created on first use by any public method, and the listeners rely on it already
 * being set.
 */
package com.kk.poemteahouse.rongim;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.poemteahouse.image.AvatarUrls;
import com.kk.poemteahouse.net.netbean.NetUser;
import com.kk.poemteahouse.net.request.GroupRequest;
import com.kk.poemteahouse.net.request.UserInfoRequest;
import com.kk.poemteahouse.util.DictUtils;
import com.kk.poemteahouse.util.NetworkUtils;
import com.kk.poemteahouse.util.UrlBuilder;
import com.opensource.cache.CacheStore;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class ImInfoCache {

    private static final String TAG = ImInfoCache.class.getCanonicalName();

    static CacheStore cacheService;

    /**
     * Sizes count entries, because no sizeOf is overridden: at most 500 users and 50 groups.
     */
    static LruCache<String, ImUserDetail> userCache = new LruCache<>(500);
    static LruCache<String, ImUserInfo> groupCache = new LruCache<>(50);

    /**
     * Persistent lifetimes in days, converted to seconds on write; 2 days is 172800 seconds.
     */
    static int userCacheDays = 2;
    static int groupCacheDays = 7;

    private static final String USER_INFO_PATH = "api/profile/userInfo.do";
    private static final String GROUP_INFO_PATH = "api/group/get.do";

    /**
     * A cached entry is used only when its stored id equals userId and its nickname is non-empty,
     * and a hit on disk is copied into memory. On a full miss, the placeholder has a one-space
     * name and a one-space Uri until the network reply refreshes RongIM's cache.
     */
    public static UserInfo getUserInfo(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        if (cacheService == null) {
            cacheService = CacheStore.getInstance(context);
        }
        String key = DictUtils.hash(userId.getBytes());

        ImUserDetail user = userCache.get(key);
        if (user != null && !TextUtils.isEmpty(user.getToken()) && user.getToken().equals(userId) && !TextUtils.isEmpty(user.getNickname())) {
            return new UserInfo(user.getToken(), user.getNickname(), Uri.parse(user.getAvatarUrl()));
        }
        String userString = cacheService.getString(key);
        if (!TextUtils.isEmpty(userString)) {
            user = new Gson().fromJson(userString, ImUserDetail.class);
            if (!TextUtils.isEmpty(user.getToken()) && user.getToken().equals(userId) && !TextUtils.isEmpty(user.getNickname())) {
                userCache.put(key, user);
                return new UserInfo(user.getToken(), user.getNickname(), Uri.parse(user.getAvatarUrl()));
            }
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchUserInfo(userId);
        }
        return new UserInfo(userId, " ", Uri.parse(" "));
    }

    /**
     * Uses the same lookup order and checks as getUserInfo, but a full miss returns null instead
     * of a placeholder.
     */
    public static Group getGroupInfo(Context context, String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        if (cacheService == null) {
            cacheService = CacheStore.getInstance(context);
        }
        String key = DictUtils.hash(groupId.getBytes());

        ImUserInfo entry = groupCache.get(key);
        if (entry != null && !TextUtils.isEmpty(entry.getUserId()) && entry.getUserId().equals(groupId) && !TextUtils.isEmpty(entry.getUserName())) {
            return new Group(groupId, entry.getUserName(), Uri.parse(entry.getAvatarUrl()));
        }
        String groupString = cacheService.getString(key);
        if (!TextUtils.isEmpty(groupString)) {
            entry = new Gson().fromJson(groupString, ImUserInfo.class);
            if (!TextUtils.isEmpty(entry.getUserId()) && entry.getUserId().equals(groupId) && !TextUtils.isEmpty(entry.getUserName())) {
                groupCache.put(key, entry);
                return new Group(groupId, entry.getUserName(), Uri.parse(entry.getAvatarUrl()));
            }
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetchGroupInfo(groupId);
        }
        return null;
    }

    /**
     * Writes only when the user is not in memory yet, so an existing entry is never overwritten
     * here. A non-empty small portrait is used as is; otherwise the portrait goes through
     * AvatarUrls.
     */
    public static void cacheUser(Context context, NetUser user) {
        if (cacheService == null) {
            cacheService = CacheStore.getInstance(context);
        }

        if (user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(user.getNickname())) {
            String key = DictUtils.hash(user.getUserId().getBytes());
            ImUserDetail im = userCache.get(key);
            if (im == null) {
                im = new ImUserDetail();
                im.setToken(user.getUserId());
                im.setNickname(user.getNickname());
                String avatar = null;
                if (!TextUtils.isEmpty(user.getSportrait())) {
                    avatar = user.getSportrait();
                } else {
                    avatar = AvatarUrls.getUrl(user.getPortrait());
                }
                im.setAvatarUrl(avatar);
                userCache.put(key, im);
                cacheService.put(key, new Gson().toJson(im), userCacheDays * 24 * 60 * 60);
            }
        }
    }

    /**
     * Unlike cacheUser, this also requires a non-empty image; like it, it skips groups already in
     * memory and does not check the disk copy first.
     */
    public static void cacheGroup(Context context, com.kk.poemteahouse.net.netbean.Group group) {
        if (cacheService == null) {
            cacheService = CacheStore.getInstance(context);
        }

        if (group != null && !TextUtils.isEmpty(group.getGroupId()) && !TextUtils.isEmpty(group.getName()) && !TextUtils.isEmpty(group.getImg())) {
            String key = DictUtils.hash(group.getGroupId().getBytes());
            ImUserInfo entry = groupCache.get(key);
            if (entry == null) {
                entry = new ImUserInfo();
                entry.setUserId(group.getGroupId());
                entry.setUserName(group.getName());
                entry.setAvatarUrl(AvatarUrls.getUrl(group.getImg()));
                groupCache.put(key, entry);
                cacheService.put(key, new Gson().toJson(entry), groupCacheDays * 24 * 60 * 60);
            }
        }
    }

    /**
     * The request runs without waiting: its result arrives later through UserInfoResponseListener,
     * and failures go to UserInfoErrorListener.
     */
    private static void fetchUserInfo(String fuid) {
        String url = UrlBuilder.appendParam("http://forum.example/" + USER_INFO_PATH, "fuid", fuid);
        new UserInfoRequest(url, new UserInfoResponseListener(fuid), new UserInfoErrorListener()).send();
    }

    private static void fetchGroupInfo(String groupId) {
        String url = UrlBuilder.appendParam("http://forum.example/" + GROUP_INFO_PATH, "groupId", groupId);
        new GroupRequest(url, new GroupInfoResponseListener(groupId), new GroupInfoErrorListener()).send();
    }

}
