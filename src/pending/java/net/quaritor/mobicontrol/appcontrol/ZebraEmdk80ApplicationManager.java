/*
 * ApplicationManager that answers whether an app is running by asking the troubleshooting service
 * for the running tasks. All other behaviour comes from GenericApplicationManager, which receives
 * the remaining collaborators through the constructor.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.List;

import app.util2.PackageInspector;

import remotedisplay.ZebraTroubleshootingService;

import mx.MxServiceException;

public class ZebraEmdk80ApplicationManager extends GenericApplicationManager {
    private final ZebraTroubleshootingService troubleshootingService;

    @Inject
    public ZebraEmdk80ApplicationManager(Context context,
                                         PackageInfoHelper packageInfoHelper,
                                         PackageManager packageManager,
                                         ZebraTroubleshootingService troubleshootingService,
                                         ApplicationDataWipeManager applicationDataWipeManager,
                                         PackageInspector analyzer) {
        super(context, packageInfoHelper, packageManager, applicationDataWipeManager, analyzer);

        this.troubleshootingService = troubleshootingService;
    }

    @Override
    public boolean isApplicationRunning(String pkgName) throws ManagerGenericException {
        try {
            List<ActivityManager.RunningTaskInfo> taskList = troubleshootingService.getRunningTasks();

            for (ActivityManager.RunningTaskInfo runningTaskInfo : taskList) {
                if (runningTaskInfo.baseActivity.getPackageName().equals(pkgName)) {
                    return true;
                }
            }
            return false;

        } catch (MxServiceException e) {
            throw new ManagerGenericException("Could not check if application is running: " + pkgName, e);
        }
    }
}
