/*
 * Checks permission state with Context.checkPermission, either for the current process or for a
 * running process whose name ends with the service suffix. Both public methods return false at the
 * first permission that is not granted, and true otherwise, including for an empty argument list.
 * Both only read state through checkPermission.
 */
package app.permission;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionChecker implements PermissionActions {
    private static final Logger LOG = LoggerFactory.getLogger(PermissionChecker.class);
    private static final String SECURE_SERVICE_SUFFIX = ".sotiMobiControlSecureService";

    private final Context context;

    @Inject
    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns the pid and uid of the first running process whose name ends with the suffix, or (0,
     * 0) when none matches or the process list is null or empty.
     */
    private Pair<Integer, Integer> findSecureServiceProcess() {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        int pid = 0;
        int uid = 0;
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            LOG.debug("No running app processes found");
        } else {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo runningAppProcessInfo = iterator.next();
                    if (runningAppProcessInfo.processName != null && runningAppProcessInfo.processName.endsWith(SECURE_SERVICE_SUFFIX)) {
                        int processPid = runningAppProcessInfo.pid;
                        uid = runningAppProcessInfo.uid;
                        pid = processPid;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return new Pair<>(Integer.valueOf(pid), Integer.valueOf(uid));
    }

    @Override
    public boolean grantPermissions(String... permissions) {
        // Uses this process's own pid and uid, so the result reflects this app's grants.
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();

        for (String permission : permissions) {
            if (this.context.checkPermission(permission, myPid, myUid) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean revokePermissions(String... permissions) {
        // When no matching process is running, the (0, 0) result is passed to checkPermission
        // unchanged.
        Pair<Integer, Integer> process = findSecureServiceProcess();
        int pid = process.first.intValue();
        int uid = process.second.intValue();
        for (String permission : permissions) {
            if (this.context.checkPermission(permission, pid, uid) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
