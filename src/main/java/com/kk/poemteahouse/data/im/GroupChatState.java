package com.kk.poemteahouse.data.im;

import java.util.HashMap;
import java.util.Map;

/**
 * Group chat state shared in memory by the IM handler and the community screens (main thread).
 */
public class GroupChatState {
    /** The user has sent or received an IM message: the community tab shows the conversation list. */
    public static boolean hasImActivity;
    /** Group id to join flag; a negative flag (kicked) opens the group's detail page. */
    public static Map<String, Integer> groupJoinFlags = new HashMap<String, Integer>();
    /** Group chat sound on; loaded from SoundPrefs. */
    public static boolean soundEnabled = true;
    /** Group id to the user's role in it (-2 guest, -1 not a member, 0 member, 1 creator). */
    public static Map<String, Integer> groupRoles = new HashMap<String, Integer>();
}
