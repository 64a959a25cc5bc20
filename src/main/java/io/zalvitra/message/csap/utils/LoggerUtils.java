package io.zalvitra.message.csap.utils;

import android.util.Log;

/**
 * This class provide an interface for basic logging operations.
 */
public class LoggerUtils {

    /**
     * Android levels rise from VERBOSE (2) through DEBUG, INFO and WARN to ERROR (6); a message is
     * written only when its level is at least this value, so the INFO default drops debug and
     * verbose output.
     */
    public static int logLevel = Log.INFO;

    /**
     * Send a debug message to logcat.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @return int representing the status of the log.
     * @see {@link Log#d(String, String)}
     */
    public static int debug(String tag, String message) {

        if (logLevel <= Log.DEBUG)
            return Log.d(tag, message);

        // A suppressed message returns 0, so callers cannot tell it apart from a write that
        // reported zero bytes.
        return 0;
    }

    /**
     * Send an error message to logcat.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @return int representing the status of the log.
     * @see {@link Log#e(String, String)}
     */
    public static int error(String tag, String message) {

        if (logLevel <= Log.ERROR)
            return Log.e(tag, message);

        return 0;
    }

    /**
     * Send an info message to logcat.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @return int representing the status of the log.
     * @see {@link Log#i(String, String)}
     */
    public static int info(String tag, String message) {

        if (logLevel <= Log.INFO)
            return Log.i(tag, message);

        return 0;
    }

    /**
     * Send a verbose message to logcat.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @return int representing the status of the log.
     * @see {@link Log#v(String, String)}
     */
    public static int verbose(String tag, String message) {

        if (logLevel <= Log.VERBOSE)
            return Log.v(tag, message);

        return 0;
    }

    /**
     * Send a warning message to logcat.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @return int representing the status of the log.
     * @see {@link Log#w(String, String)}
     */
    public static int warn(String tag, String message) {

        if (logLevel <= Log.WARN)
            return Log.w(tag, message);

        return 0;
    }

    /**
     * Send an alert (assert-level) message to logcat: for states the code should never reach.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @return int representing the status of the log.
     * @see {@link Log#println(int, String, String)}
     */
    public static int alert(String tag, String message) {

        if (logLevel <= Log.ASSERT)
            return Log.println(Log.ASSERT, tag, message);

        return 0;
    }

    /**
     * Send an error message to logcat with a throwable.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @param throwable An exception to log
     * @return int representing the status of the log.
     * @see {@link Log#e(String, String, Throwable)}
     */
    public static int errorWithThrowable(String tag, String message, Throwable throwable) {

        // Uses the same threshold as error, so raising the level above ERROR also hides the stack
        // trace.
        if (logLevel <= Log.ERROR)
            return Log.e(tag, message, throwable);

        return 0;
    }

    /**
     * Send a warning message to logcat with a throwable.
     * @param tag The tag of the log.
     * @param message The message to render through the logging.
     * @param throwable An exception to log
     * @return int representing the status of the log.
     * @see {@link Log#w(String, String, Throwable)}
     */
    public static int warnWithThrowable(String tag, String message, Throwable throwable) {

        if (logLevel <= Log.WARN)
            return Log.w(tag, message, throwable);

        return 0;
    }

    /**
     * Build a log tag from the class name without its package, prefixed with "Zalvitra-".
     * @param clazz The class to build the tag for.
     * @return The log tag.
     */
    public static String tagFor(Class clazz) {
        String className = clazz.getName();
        String packageName = clazz.getPackage().getName() + ".";
        // Strips the package prefix, so io.zalvitra.Foo$Bar becomes Foo$Bar and the tag is
        // "Zalvitra-Foo$Bar"; a nested class keeps its outer name and the dollar sign.
        className = className.replace(packageName, "");
        // Names longer than 72 characters keep only what follows the first 72, so an 80-character
        // name contributes its last 8 characters to the tag.
        if (className.length() <= 72) {
            className = "Zalvitra-" + className;
        } else {
            className = "Zalvitra-" + className.substring(72);
        }
        return className;
    }

    /**
     * Set the log level which controls the logging output.
     * @param logLevel The level to be set.
     * @see {@link Log}
     */
    public static void setLogLevel(int logLevel) {
        // Any int is accepted without checking; a value above Log.ERROR, such as Log.ASSERT,
        // silences every method here, and one at or below Log.VERBOSE lets all of them through.
        LoggerUtils.logLevel = logLevel;
    }
}
