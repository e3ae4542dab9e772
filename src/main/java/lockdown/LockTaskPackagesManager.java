/*
 * Sets the lock task allow list through the device policy manager for the injected admin
 * component, and reports whether the device is in any lock task mode. applyPackages is
 * synchronized, so concurrent callers replace the list one at a time. isActive takes no lock and
 * reads the current mode from the activity manager each time it is called.
 */
package lockdown;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.util.Collection;

import net.quaritor.mobicontrol.admin.Admin;

import app.lockdown.ProfileSwitchException;
import app.kiosk.AppListController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockTaskPackagesManager implements AppListController {
    private static final Logger LOG = LoggerFactory.getLogger(LockTaskPackagesManager.class);
    private static final String BEGIN_MARKER = "begin";
    private static final String END_MARKER = "end";
    private final Context context;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;


    @Inject
    public LockTaskPackagesManager(Context context,
                                   @Admin ComponentName adminComponent,
                                   DevicePolicyManager devicePolicyManager) {
        this.context = context;
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    public synchronized void applyPackages(Collection<String> packages) throws ProfileSwitchException {
        LOG.debug(BEGIN_MARKER);
        try {
            // The collection is copied into an array of its own size, so an empty collection sets
            // an empty list. Any exception from the call is wrapped in ProfileSwitchException, and
            // the end marker is then not logged.
            devicePolicyManager.setLockTaskPackages(adminComponent, packages.toArray(new String[packages.size()]));
        } catch (Exception e) {
            throw new ProfileSwitchException("Failed to set LockTask whitelist packages", e);
        }

        LOG.debug(END_MARKER);
    }

    @Override
    public boolean isActive() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service gives false. Any state other than LOCK_TASK_MODE_NONE,
        // whether pinned or locked, counts as active.
        return activityManager != null && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }
}
