package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.os.Debug;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.Preconditions2;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessDetailsInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The {@code ProcessManager} class serves as a process manager for the system.
 */
public class ProcessManager {
    /**
     * Used for the process list, per-pid memory figures and error states; stopping a whole
     * application goes through applicationControlManager instead.
     */
    private final ActivityManager activityManager;
    private final ApplicationStopManager applicationControlManager;
    private final ApplicationInfoManager applicationInfoManager;

    /**
     * {@link Inject} annotated constructor.
     *
     * @param activityManager         The activity manager instance
     * @param applicationControlManager The ApplicationStopManager instance.
     * @param applicationInfoManager  The ApplicationInfoManager instance
     */
    @Inject
    public ProcessManager(
            ActivityManager activityManager,
            ApplicationStopManager applicationControlManager,
            ApplicationInfoManager applicationInfoManager) {
        // Each dependency is checked before any field is assigned, so a constructed instance never
        // holds a null collaborator.
        Preconditions2.checkNotNullWithMessage(activityManager, "activityManager parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(applicationControlManager, "applicationManager parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(applicationInfoManager, "applicationInfoManager parameter can't be null.");

        this.activityManager = activityManager;
        this.applicationControlManager = applicationControlManager;
        this.applicationInfoManager = applicationInfoManager;
    }

    /**
     * Returns the RunningApplicationDetails object for the requested package name.
     *
     * @param packageName String
     * @return RunningApplicationDetails object.
     * @throws ActivityManagerException if the details cannot be obtained
     */
    public RunningApplicationDetails getRunningApplicationDetails(final String packageName) throws ActivityManagerException {
        return applicationInfoManager.getRunningApplicationDetails(packageName);
    }

    /**
     * Returns a list of RunningApplicationInfo objects that represents currently running applications.
     *
     * @return List of RunningApplicationInfo objects
     * @throws ActivityManagerException if application list is not returned
     */
    public List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException {
        return applicationInfoManager.getRunningApplications();
    }

    /**
     * Returns RunningProcessDetailsInfo object with requested pid. Never null.
     *
     * @param pid int - process id.
     * @return RunningProcessDetailsInfo object.
     */
    public RunningProcessDetailsInfo getRunningProcessDetails(final int pid) {
        // Created up front and always returned, so callers get an object even when the pid matches
        // no running process or error state.
        RunningProcessDetailsInfo processDetailsInfo = new RunningProcessDetailsInfo();

        final List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();

        // Only the first entry with a matching pid supplies the package list; if none matches, the
        // packages are left unset.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
            if(runningAppProcessInfo.pid == pid) {

                processDetailsInfo.setPackages(Optional.fromNullable(runningAppProcessInfo.pkgList));
                break;
            }
        }

        // getProcessMemoryInfo answers one MemoryInfo per pid passed in, so with a single pid the
        // result sits at index 0.
        int[] processId = new int[]{pid};
        Debug.MemoryInfo[] procMemInfo = activityManager.getProcessMemoryInfo(processId);
        // The first term is cast to long, so the whole sum is done in long and cannot wrap as int
        // arithmetic could; e.g. 1000 + 2000 + 500 gives 3500.
        processDetailsInfo.setMemDalvik((long) procMemInfo[0].dalvikPrivateDirty + procMemInfo[0].dalvikPss + procMemInfo[0].dalvikSharedDirty);
        processDetailsInfo.setMemNative((long) procMemInfo[0].nativePrivateDirty + procMemInfo[0].nativePss + procMemInfo[0].nativeSharedDirty);
        processDetailsInfo.setMemOther((long) procMemInfo[0].otherPrivateDirty + procMemInfo[0].otherPss + procMemInfo[0].otherSharedDirty);

        final List<ActivityManager.ProcessErrorStateInfo> errorInfoList = activityManager.getProcessesInErrorState();
        // The error-state list is null-checked here; a null list simply leaves the condition
        // fields unset.
        if (errorInfoList != null) {
            for (ActivityManager.ProcessErrorStateInfo errorState : errorInfoList) {
                // The first error state for this pid wins; its condition, process name and long
                // message are copied and the search stops.
                if (errorState.pid == pid) {
                    processDetailsInfo.setCondition(errorState.condition);
                    processDetailsInfo.setCauseComponentName(errorState.processName);
                    processDetailsInfo.setConditionMsg(errorState.longMsg);

                    return processDetailsInfo;
                }
            }
        }

        return processDetailsInfo;
    }

    /**
     * Returns list of RunningProcessInfo objects for the currently running processes.
     *
     * @return List of RunningProcessInfo objects
     */
    public List<RunningProcessInfo> getRunningProcesses() {
        List<RunningProcessInfo> processInfoList = new ArrayList<>();
        final List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        // One memory query per process, so the cost grows with the number of running processes;
        // the output keeps the order of runningApps.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
            int[] pidWrapper = new int[1];
            pidWrapper[0] = runningAppProcessInfo.pid;
            Debug.MemoryInfo[] procMemInfo = activityManager.getProcessMemoryInfo(pidWrapper);
            processInfoList.add(new RunningProcessInfo(runningAppProcessInfo, procMemInfo[0]));
        }

        return processInfoList;
    }

    /**
     * Stop application with requested package name.
     *
     * @param packageName String
     * @return result of the stop request
     * @throws ActivityManagerException if the application cannot be stopped
     */
    public boolean stopApplication(final String packageName) throws ActivityManagerException {
        return applicationControlManager.stopApplication(packageName);
    }

    /**
     * Stop processes with known process id.
     *
     * @param pid int
     */
    public void stopProcess(final int pid) {
        // Nothing is reported back, so the caller cannot tell from this call whether the process
        // actually ended.
        android.os.Process.killProcess(pid);
    }
}
