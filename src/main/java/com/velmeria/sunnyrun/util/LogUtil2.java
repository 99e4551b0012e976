package com.velmeria.sunnyrun.util;

/**
 * 页面使用的日志入口，全部交给 LogUtil 输出。
 */
public class LogUtil2 {

    public static void info(String msg) {
        LogUtil.info(msg);
    }

    public static void info(String tag, String msg) {
        LogUtil.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtil.error(tag, msg);
    }

    public static void logInfo(String msg) {
        LogUtil.info(msg);
    }

    public static void logError(String tag, String msg) {
        LogUtil.error(tag, msg);
    }
}
