/*
 * Orders members by their pinyin keys with String.compareTo, which compares UTF-16 code units and
 * is case-sensitive. When either key is empty it compares nicknames instead, so assignPinyin must
 * run first for the keys to exist.
 */
package com.kk.poemteahouse.rongim.ui;

import android.text.TextUtils;

import com.kk.poemteahouse.net.netbean.RelatedUser;

import java.util.Comparator;

class PinyinComparator implements Comparator<RelatedUser> {
    final GroupChatMemberActivity activity;

    PinyinComparator(GroupChatMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(RelatedUser user1, RelatedUser user2) {
        return comparePinyin(user1, user2);
    }

    public int comparePinyin(RelatedUser user1, RelatedUser user2) {
        return !TextUtils.isEmpty(user1.getPinyin()) && !TextUtils.isEmpty(user2.getPinyin())?
                user1.getPinyin().compareTo(user2.getPinyin()) : user1.getNickname().compareTo(user2.getNickname());
    }
}
