/*
 * Implements Logger on top of android.util.Log. Each public level method first asks isLoggable,
 * then normalizes the tag through ThrowableFormatter and prints through logChunked, which splits
 * long messages. The throwable variants merge the exception into the message text before splitting
 * it. Debug mode overrides both the enabled switch and the level threshold.
 */
package com.igaworks.adbrix;

import android.util.Log;

import com.igaworks.adbrix.internal.logging.ThrowableFormatter;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.utils.ObjectChecker;

/**
 * <p>
 * Default implementation of Logger interface for Adbrix
 * </p>
 */
public class AdbrixLogger implements Logger {
    private boolean debugMode;
    /**
     * The default of 2 (VERBOSE) lets every level through while logging is enabled.
     */
    private int logLevel = 2;
    private boolean enabled = true;

    /**
     * <p>
     * Prints the given log data
     * </p>
     *
     * @param tag     tag of the log item
     * @param data    message to print
     * @param logType type of log
     */
    private void printLog(String tag, String data, int logType) {
        // A logType outside VERBOSE..ERROR matches no case and prints nothing.
        switch (logType) {
            case Log.VERBOSE:
                Log.v(tag, data);
                break;
            case Log.DEBUG:
                Log.d(tag, data);
                break;
            case Log.INFO:
                Log.i(tag, data);
                break;
            case Log.WARN:
                Log.w(tag, data);
                break;
            case Log.ERROR:
                Log.e(tag, data);
                break;
        }
    }

    /**
     * While true, isLoggable accepts every level, ignoring enabled and logLevel.
     */
    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    @Override
    public void d(String tag, String msg) {
        if (ObjectChecker.isFalse(isLoggable(Log.DEBUG))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);

        logChunked(formattedTag, msg, Log.DEBUG);
    }

    @Override
    public void e(String tag, String msg) {
        if (ObjectChecker.isFalse(isLoggable(Log.ERROR))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);

        logChunked(formattedTag, msg, Log.ERROR);
    }

    @Override
    public void i(String tag, String msg) {
        if (ObjectChecker.isFalse(isLoggable(Log.INFO))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);

        logChunked(formattedTag, msg, Log.INFO);
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setLogLevel(int level) {
        logLevel = level;
    }

    @Override
    public void v(String tag, String msg) {
        if (ObjectChecker.isFalse(isLoggable(Log.VERBOSE))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);

        logChunked(formattedTag, msg, Log.VERBOSE);
    }

    @Override
    public void w(String tag, String msg) {
        if (ObjectChecker.isFalse(isLoggable(Log.WARN))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);

        logChunked(formattedTag, msg, Log.WARN);
    }

    // Logcat truncates long entries, so messages are printed in 4000-character chunks.
    private void logChunked(String tag, String msg, int logType) {
        // Splits recursively; for example, 9000 characters print as 4000, 4000, then 1000, all
        // with the same tag and level.
        if (msg.length() > 4000) {
            printLog(tag, msg.substring(0, 4000), logType);
            logChunked(tag, msg.substring(4000), logType);
        } else {
            printLog(tag, msg, logType);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        if (ObjectChecker.isFalse(isLoggable(Log.ERROR))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);
        // The message text is combined with the throwable before chunking, so a long stack trace
        // is split like any other message.
        String formattedMsg = ThrowableFormatter.formatMessage(msg, t);

        logChunked(formattedTag, formattedMsg, Log.ERROR);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        if (ObjectChecker.isFalse(isLoggable(Log.WARN))) {
            return;
        }

        String formattedTag = ThrowableFormatter.formatTag(tag);
        String formattedMsg = ThrowableFormatter.formatMessage(msg, t);

        logChunked(formattedTag, formattedMsg, Log.WARN);
    }

    @Override
    public void e(String tag, Throwable t) {
        // Passes a null message; formatMessage alone builds the text from the throwable.
        e(tag, null, t);
    }

    @Override
    public void w(String tag, Throwable t) {
        w(tag, null, t);
    }

    /**
     * Checks run in order: debug mode, then the enabled switch, then the threshold. A level passes
     * when it is at least logLevel; for example, with logLevel 5 (WARN), d (3) is dropped while w
     * (5) and e (6) print.
     */
    public boolean isLoggable(int level) {
        if (isDebugMode()) {
            return true;
        }

        if (ObjectChecker.isFalse(enabled)) {
            return false;
        }

        if (logLevel > level) {
            return false;
        }

        return true;
    }
}
