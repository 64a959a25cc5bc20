package com.calvirio.kr.common;

/**
 * App-wide flags. isDebugMode lets test-topic pushes through and is sent with crash reports.
 */
public class Constants {
    /**
     * A static default; whatever sets it changes it for the whole process.
     */
    public static boolean isDebugMode = false;
}
