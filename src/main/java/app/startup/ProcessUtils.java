/*
 * Finds the current process name, first from /proc/<pid>/cmdline and otherwise from
 * ActivityManager. isMainProcess compares that name with the package name. The ActivityManager
 * path can block until a name is found.
 */
package app.startup;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ProcessUtils {

    public static String getProcessName(Context context) {
        String processName = readProcessNameFromProc();
        // The fallback runs only when reading /proc failed and returned null; an empty read gives
        // "" and is returned as it is.
        if (processName == null) {
            processName = getProcessNameFromActivityManager(context);
        }

        return processName;
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        Context applicationContext = context.getApplicationContext();
        String mainProcess = applicationContext.getPackageName();
        String processName = getProcessName(context);
        // A secondary process named "pkg:remote" does not equal "pkg", so it gives false; a null
        // name also gives false.
        return mainProcess.equals(processName);
    }

    /**
     * 通过ams获取进程名，取不到时每 100ms 重试一次。
     *
     * @see #readProcessNameFromProc()
     */
    public static String getProcessNameFromActivityManager(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            // No ActivityManager returns null at once instead of entering the loop.
            return null;
        }
        // Loops until a non-empty name is found, so it never returns null past this point and can
        // block the calling thread indefinitely.
        while (true) {
            String processName = null;
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps going.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前进程名
     */
    public static String readProcessNameFromProc() {
        String procName = null;
        BufferedReader reader = null;
        try {
            int myPid = android.os.Process.myPid();
            String path = "/proc/" + myPid + "/cmdline";
            // ISO-8859-1 maps each byte to one char, so no byte sequence can fail to decode.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1));
            StringBuilder builder = new StringBuilder();
            int readChar;
            // cmdline separates arguments with NUL, so reading stops at the first 0 or at end of
            // file (-1). For example "com.example.app\0..." gives "com.example.app".
            while ((readChar = reader.read()) > 0) {
                builder.append((char) readChar);
            }
            procName = builder.toString();
        } catch (Exception e) {
            // Any failure, such as a missing file, gives null, which triggers the ActivityManager
            // fallback.
            procName = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return procName;
    }

}
