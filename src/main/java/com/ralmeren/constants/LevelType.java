/*
 * Holds the string value for each level type, from the "all" filter to live, playback and program
 * types, as static fields.
 */
package com.ralmeren.constants;

public class LevelType {
    public static String TYPE_ALL = "all";
    public static String TYPE_MOOC = "MOOC";
    public static String TYPE_SPOC = "SPOC";
    public static String TYPE_MICRO = "MICRO";
    public static String TYPE_EXAM = "EXAM";
    public static String TYPE_LIVE = "livevideobroadcast";
    public static String TYPE_LIVE_PLAYBACK = "PLAYBACK";
    public static String TYPE_PROGRAM = "Program";
}
