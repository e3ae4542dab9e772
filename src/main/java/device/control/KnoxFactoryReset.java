/*
 * A WorkProfileWipeDevice variant for Samsung Knox that lifts the factory-reset restriction while
 * the parent's wipe runs and then restores the prior setting.
 */
package device.control;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;

public class KnoxFactoryReset extends WorkProfileWipeDevice {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public KnoxFactoryReset(RestrictionPolicy restrictionPolicy,
                            DevicePolicyManager devicePolicyManager,
                            AdminContext adminContext,
                            Pipeline commandPipeline) {
        super(devicePolicyManager, adminContext, commandPipeline);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    void wipeDataInternal() throws DeviceCommandException {
        // Factory reset is allowed for the wipe and the previous policy restored afterwards
        boolean factoryResetAllowedOriginal = restrictionPolicy.isFactoryResetAllowed();
        // Factory reset is forced on, so the parent wipe is not blocked by a policy that disallows
        // it.
        restrictionPolicy.allowFactoryReset(true);
        try {
            super.wipeDataInternal();
        } catch (Exception e) {
            // Every exception from the parent wipe, including a DeviceCommandException, is
            // rethrown wrapped with this message.
            throw new DeviceCommandException("Failed to wipe internal storage", e);
        } finally {
            // The finally block restores the captured value on both the success and failure paths.
            restrictionPolicy.allowFactoryReset(factoryResetAllowedOriginal);
        }
    }
}
