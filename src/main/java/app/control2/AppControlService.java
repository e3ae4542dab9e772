/*
 * Server-side contract for querying and controlling apps by package name or process id. Its
 * methods take plain values and declare no checked exceptions, so an implementation can report
 * failure only through return values or runtime exceptions.
 */
package app.control2;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.appcontrol.CpuUsageInfo;

/**
 * Server interface for app control requests.
 */
public interface AppControlService {

    boolean isApplicationRunning(String packageName);

    Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids);

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();

    CpuUsageInfo getCpuUsageInfo();

    boolean wipeApplicationData(String packageName);

    void forceStopPackage(String packageName);
}
