package com.pelrofen.csopen.util;

/**
 * The SDK's log: hands on to android.util.Log the messages at or above the level set.
 */
public class Log {

    /**
     * WARN by default, so d and i print nothing until setLevel lowers it.
     */
    private static int sLevel = android.util.Log.WARN;

    private Log() {
    }

    /**
     * @param level an android.util.Log priority; messages below it are not logged.
     */
    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // A priority equal to the level passes: at WARN, both w and e print.
        if (priority >= sLevel) {
            android.util.Log.println(priority, tag, msg);
        }
    }
}
