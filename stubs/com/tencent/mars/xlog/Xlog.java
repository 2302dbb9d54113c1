// Stand-in for Tencent Mars xlog, the native file logger: keeps whether it also logs to the console.
package com.tencent.mars.xlog;

public class Xlog {
    private static volatile boolean consoleLogOpen;

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }
}
