/*
 * Carries out factory resets and work-profile wipes through the device policy handler on the admin
 * task pipeline. setFactoryResetEnabled and isFactoryResetEnabled pick the case from the device's
 * ownership mode and call applyWipeSettings. applyWipeSettings wraps the work in an AdminTask with
 * the admin context. Inside the task, the factory-reset user restriction is cleared if it is set,
 * a flag word is built from the two booleans, and wipeData is called with the message from
 * WorkProfileWipeMessageProvider.
 */
package device.control;

import android.os.UserManager;

import com.google.inject.Inject;

import execution.Pipeline;
import execution.SimpleTask;
import app.featurecontrol.WorkProfileWipeMessageProvider;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Generic factory reset handler implementation of the WipeOperations
 */
public class FactoryResetCommand implements WipeOperations {

    private static final Logger LOGGER = LoggerFactory.getLogger(FactoryResetCommand.class);

    private final DevicePolicyManagerHandler devicePolicyHandler;
    private final UserManager userManager;
    private final Pipeline adminTaskExecutor;

    private final WorkProfileWipeMessageProvider userIdProvider;
    private final AdminContext adminContext;

    /**
     * Flag values combined in performFactoryReset: WIPE_NONE and WIPE_INTERNAL contribute 0,
     * WIPE_EXTERNAL is bit 0 (value 1) and WIPE_ALL is bit 1 (value 2).
     */
    private static final int WIPE_NONE = 0;
    private static final int WIPE_INTERNAL = 0;
    private static final int WIPE_EXTERNAL = WIPE_NONE + (1 << 0); // 0x000000001
    private static final int WIPE_ALL = WIPE_NONE + (1 << 1);      // 0x000000002

    /**
     * This is the constructor for {@code FactoryResetCommand}
     *
     * @param devicePolicyHandler The admin interface to access the DevicePolicyManager methods.
     * @param userManager         The interface to access the UserManager methods
     * @param userIdProvider      From which the wipe message is retrieved
     * @param adminTaskExecutor   To run admin tasks which requires DevicePolicyManager methods.
     * @param adminContext        The admin context.
     */
    @Inject
    public FactoryResetCommand(final DevicePolicyManagerHandler devicePolicyHandler,
                               final UserManager userManager,
                               final WorkProfileWipeMessageProvider userIdProvider,
                               final Pipeline adminTaskExecutor,
                               final AdminContext adminContext) {
        this.devicePolicyHandler = devicePolicyHandler;
        this.userManager = userManager;
        this.userIdProvider = userIdProvider;
        this.adminTaskExecutor = adminTaskExecutor;
        this.adminContext = adminContext;
    }

    @Override
    public boolean setFactoryResetEnabled(final boolean isEnabled) throws DeviceCommandException {
        // Only a device owner, or an organization-owned device with a managed profile, reaches the
        // wipe. The first flag is always set and the argument becomes the second, so true gives
        // flag 3 and false gives flag 1; other devices get false and no wipe.
        if (devicePolicyHandler.isDeviceOwner() || devicePolicyHandler.isOrganizationOwnedDeviceWithManagedProfile()) {
            applyWipeSettings(true, isEnabled);
            return true;
        } else {
            LOGGER.debug("Full factory reset is not supported");
        }
        return false;
    }

    @Override
    public boolean isFactoryResetEnabled() throws DeviceCommandException {
        // On a device that is not device owner, this starts a wipe with both options false, giving
        // flag 0, and returns true; a device owner gets false and no wipe.
        if (!devicePolicyHandler.isDeviceOwner()) {
            applyWipeSettings(false, false);
            return true;
        } else {
            LOGGER.debug("Wiping work profile is not supported");
        }
        return false;
    }

    @Override
    public boolean isWorkProfileWipeSupported() {
        return true;
    }

    @Override
    public void applyWipeSettings(final boolean factoryReset, final boolean wipeSdCard) throws DeviceCommandException {
        // The wipe is wrapped in a SimpleTask so the pipeline runs it as an AdminTask bound to
        // adminContext.
        final SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                performFactoryReset(factoryReset, wipeSdCard);
            }
        };
        adminTaskExecutor.execute(new AdminTask<>(task, adminContext));
    }

    private void performFactoryReset(final boolean isEnabled, final boolean wipeSdCard) throws DeviceCommandException {
        try {
            // The DISALLOW_FACTORY_RESET restriction is cleared before the wipe call, and only
            // when it is present.
            clearFactoryResetRestriction();
            // Worked values: isEnabled true and wipeSdCard false give 0 | 1 | 0 = 1; both true
            // give 3; both false give 0.
            final int wipeData = WIPE_NONE | (isEnabled ? WIPE_EXTERNAL : WIPE_NONE) | (wipeSdCard ? WIPE_ALL : WIPE_NONE);
            wipeData(wipeData, userIdProvider.getWipeMessage());
        } catch (final RuntimeException e) {
            throw new DeviceCommandException("Failed to factory reset device", e);
        }
    }

    void clearFactoryResetRestriction() {
        if (userManager.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET)) {
            LOGGER.debug("removing factory reset user restriction");
            devicePolicyHandler.clearUserRestriction(UserManager.DISALLOW_FACTORY_RESET);
        }
    }

    /**
     * Protected, so a subclass can change how the final wipe call is made.
     */
    protected void wipeData(final int flag, final CharSequence wipeMessage) {
        devicePolicyHandler.wipeData(flag, wipeMessage);
    }

}
