/*
 * Wipe operations backed by DevicePolicyManager. applyWipeSettings wraps the wipe in a SimpleTask
 * and runs it through the Pipeline as an AdminTask with the admin context. The task calls
 * wipeDataInternal, which subclasses such as LgWipeDevice override.
 */
package device.control;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;

import execution.Pipeline;
import execution.SimpleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device wipe implementation through the device policy manager.
 */
public class WorkProfileWipeDevice implements WipeOperations {
    private static final Logger LOG = LoggerFactory.getLogger(WorkProfileWipeDevice.class);

    private final DevicePolicyManager devicePolicyManager;
    private final AdminContext adminContext;
    private final Pipeline taskRunner;

    @Inject
    public WorkProfileWipeDevice(DevicePolicyManager devicePolicyManager, AdminContext adminContext,
                                 Pipeline taskRunner) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminContext = adminContext;
        this.taskRunner = taskRunner;
    }

    @Override
    public boolean setFactoryResetEnabled(final boolean enabled) {
        // Passes true for storage and the given flag for the internal wipe, then reports true in
        // every case.
        applyWipeSettings(true, enabled);
        return true;
    }

    @Override
    public boolean isWorkProfileWipeSupported() {
        return true;
    }

    @Override
    public void applyWipeSettings(boolean wipeStorage, boolean wipeInternal) {
        SimpleTask task = new SimpleTask<Void, MobiControlException>() {

            @Override
            protected void executeInternal() throws MobiControlException {
                WorkProfileWipeDevice.this.wipeDataInternal();
            }
        };
        // The wipe happens only when the Pipeline executes this task, with AdminTask pairing it
        // with the admin context.
        taskRunner.execute(new AdminTask<>(task, adminContext));
    }

    /**
     * Package-private hook. A runtime failure from wipeData is turned into a
     * DeviceCommandException, which the task's executeInternal may throw.
     */
    void wipeDataInternal() throws DeviceCommandException {
        try {
            devicePolicyManager.wipeData(0);
        } catch (RuntimeException e) {
            throw new DeviceCommandException("Failed to wipe data", e);
        }
    }

    @Override
    public boolean isFactoryResetEnabled() {
        LOG.debug("Wiping work profile is not supported");
        return false;
    }
}
