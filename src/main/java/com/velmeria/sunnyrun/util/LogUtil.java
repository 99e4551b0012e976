/*
 * Writes info and error lines to Logcat under one shared tag; the two-argument forms put their own
 * tag in front of the message instead of using it as the log tag.
 */
package com.velmeria.sunnyrun.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    // 默认标签，init 后改为应用包名
    private static String tag = "sunnyrun";

    public static void init(Context context) {
        tag = context.getPackageName();
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(LogUtil.tag, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(LogUtil.tag, tag + ": " + msg);
    }
}
