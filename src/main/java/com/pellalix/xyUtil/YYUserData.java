package com.pellalix.xyUtil;

/**
 * The logged-in user and the role last reported by setUserInfo; every value is "" until set.
 */
public class YYUserData {
    /**
     * Static, so there is one user for the whole process, read and written from anywhere.
     */
    public static String s_curUserId = "";
    public static String s_serverId = "";
    public static String s_roleId = "";
    public static String s_roleName = "";
    public static String s_roleLevel = "";
}
