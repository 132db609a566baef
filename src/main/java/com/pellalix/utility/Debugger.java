/*
 * Static helpers that write a message to the Android log at debug, error, info or warning level,
 * all under the one tag held in LogTag.
 */
package com.pellalix.utility;

import android.util.Log;

/**
 * 打印日志管理类
 */
@SuppressWarnings("unused")
public final class Debugger {
    private static final String LogTag = "NirvanaNative";

    public static void LogD(String content) {
        Log.d(LogTag, content);
    }

    public static void LogE(String content) {
        Log.e(LogTag, content);
    }

    public static void LogI(String content) {
        Log.i(LogTag, content);
    }

    public static void LogW(String content) {
        Log.w(LogTag, content);
    }
}
