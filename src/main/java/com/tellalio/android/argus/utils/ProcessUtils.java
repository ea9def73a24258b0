/*
 * Finds the name of the process running this code by matching its PID against the
 * ActivityManager's list of running app processes, then compares that name with a fixed
 * main-process name, ignoring case. The private lookup can also fill a map with each PID and name
 * it inspected, and throwIfNotMainProcess puts that map in its exception message. When no name can
 * be found, the lookup returns placeholder text instead, so the main-process checks report "not
 * main" rather than fail inside the lookup.
 */
package com.tellalio.android.argus.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessUtils {
    private static final String UNDETERMINED_PROCESS_NAME = "unknown";

    @NonNull
    public static String getProcessName(Context context) {
        return getProcessName(context, null);
    }

    @NonNull
    private static String getProcessName(@NonNull Context context,
                                         @Nullable Map<Integer, String> debugProcessData) {
        int pid = Process.myPid();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            if (debugProcessData != null) {
                // No PIDs are available here, so key 0 holds an explanatory note instead of a
                // process name.
                debugProcessData.put(0,
                        "ActivityManager.getRunningAppProcesses returned null" +
                                " - unable to determine whether code is run on main process");
            }
            return UNDETERMINED_PROCESS_NAME;
        }


        // Processes are recorded only up to and including the match, so the debug map lists every
        // process checked before the current one, plus the current one.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (debugProcessData != null) {
                debugProcessData.put(procInfo.pid, procInfo.processName);
            }
            boolean isMainProcess = procInfo.pid == pid;
            if (isMainProcess) {
                return procInfo.processName;
            }
        }
        // Reached when no listed process has this PID; this text never equals the main process
        // name, so callers treat it as not main.
        return String.format("Process not present in running app processes: PID: %d",
                pid);
    }


    public static void throwIfNotMainProcess(String exceptionMessage) {
        Context context = ApplicationContextProvider.getApplicationContext();
        String mainProcessName = "si.modula.android.instantheartratf";
        Map<Integer, String> processList = new HashMap<>();
        // processList is filled by the lookup and is only read when the check below fails.
        String currentProcessName = getProcessName(context, processList);
        if (!mainProcessName.equalsIgnoreCase(currentProcessName)) {

            throw new UnsupportedOperationException(
                    String.format("%s! Main process name: \"%s\", current process name: \"%s\"." +
                                    " Detected processes: %s",
                            exceptionMessage, mainProcessName, currentProcessName, processList));
        }
    }

    /**
     * Returns false both for other processes and when the name could not be determined, because
     * the placeholder texts never match.
     */
    public static boolean isMainProcess(@NonNull Context context) {
        String processName = getProcessName(context);
        String mainProcessName = "si.modula.android.instantheartratf";
        return mainProcessName.equalsIgnoreCase(processName);
    }
}
