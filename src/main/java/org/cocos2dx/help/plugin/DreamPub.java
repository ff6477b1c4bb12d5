package org.cocos2dx.help.plugin;

/**
 * State shared between the game and the ad helper.
 */
public class DreamPub {
    /** The player's level, sent with each ad report as u_level. */
    public static long il_max_level = 0;
    /** Outcome of the last rewarded video: 1 watched, 2 cancelled. */
    public static long il_vedio_state = 0;
    /** True once the player has bought no ads; the banner shows only while it is false. */
    public static boolean ib_noad = false;
}
