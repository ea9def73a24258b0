/*
 * Routes every log call through one place, so that each message reaches both the platform log and
 * any back-ends added at run time. Each public shortcut fixes a priority and hands over to the
 * private log method. That method builds the final line once, prints it through android.util.Log,
 * then passes the same line to each registered Logger in the order they were added.
 */
package com.tellalio.android.argus.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log facade: each line goes to android.util.Log and to every registered {@link Logger}.
 */
public final class Log {
    /** A log back-end; levels are android.util.Log's priorities (2 = VERBOSE ... 7 = ASSERT). */
    public interface Logger {
        void log(byte aLogLevel, String aTag, String aMessage, Throwable aThrowable);
    }

    private static final String DEFAULT_TAG = "Argus";
    /**
     * Copy-on-write, so a logger can be added while another thread is walking the list, and each
     * walk sees a fixed snapshot.
     */
    private static final List<Logger> sLoggers = new CopyOnWriteArrayList<>();

    private Log() {
    }

    public static void addLogger(Logger logger) {
        sLoggers.add(logger);
    }

    public static void d(String msg) { log(android.util.Log.DEBUG, DEFAULT_TAG, msg, null); }
    public static void d(String tag, String msg) { log(android.util.Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable t) { log(android.util.Log.DEBUG, tag, msg, t); }
    public static void i(String tag, String msg) { log(android.util.Log.INFO, tag, msg, null); }
    public static void w(String tag, String msg) { log(android.util.Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable t) { log(android.util.Log.WARN, tag, msg, t); }
    public static void e(String tag, String msg) { log(android.util.Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { log(android.util.Log.ERROR, tag, msg, t); }

    private static void log(int level, String tag, String msg, Throwable t) {
        // With a throwable, its stack trace is appended after a newline; String.valueOf turns a
        // null message into the text "null".
        String line = t == null ? String.valueOf(msg) : msg + '\n' + android.util.Log.getStackTraceString(t);
        android.util.Log.println(level, tag, line);
        // Back-ends get the already joined line and also the throwable itself, and the level
        // narrowed to a byte, which holds all of 2 to 7.
        for (Logger logger : sLoggers) {
            logger.log((byte) level, tag, line, t);
        }
    }
}
