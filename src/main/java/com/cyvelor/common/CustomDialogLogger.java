package com.cyvelor.common;

import android.util.Log;

/**
 * Simple logging utility for debugging and development.
 */
public class CustomDialogLogger {

    /**
     * Tag used by the untagged helpers.
     */
    private static final String TAG = "CustomDialog";
    /**
     * Only the debug methods check this flag. Error, info and verbose always log.
     */
    private static final boolean DEBUG_ENABLED = true;
    /**
     * Neither the file logging flag nor the file name is read by any method here.
     */
    private static final boolean FILE_LOGGING_ENABLED = false;
    private static final String LOG_FILE_NAME = "CustomDialog.txt";

    /**
     * Logs a debug message.
     *
     * @param message Message to log
     */
    public static void debug(String message) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, message);
        }
    }

    /**
     * Logs a debug message with custom tag.
     *
     * @param tag Custom tag for the log message
     * @param message Message to log
     */
    public static void debugTagged(String tag, String message) {
        if (DEBUG_ENABLED) {
            Log.d(tag, message);
        }
    }

    /**
     * Logs an error message.
     *
     * @param message Error message to log
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs an error message with custom tag.
     *
     * @param tag Custom tag for the log message
     * @param message Error message to log
     */
    public static void errorTagged(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logs an info message.
     *
     * @param message Info message to log
     */
    public static void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs an info message with custom tag.
     *
     * @param tag Custom tag for the log message
     * @param message Info message to log
     */
    public static void infoTagged(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Logs a verbose message.
     *
     * @param message Verbose message to log
     */
    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    /**
     * Logs a verbose message with custom tag.
     *
     * @param tag Custom tag for the log message
     * @param message Verbose message to log
     */
    public static void verboseTagged(String tag, String message) {
        Log.v(tag, message);
    }
}
