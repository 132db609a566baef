/*
 * Posts runnables to the main looper; they run later, even when posted from the main thread.
 */
package com.pellalix.utility;

import android.os.Handler;
import android.os.Looper;

public final class Scheduler {
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
