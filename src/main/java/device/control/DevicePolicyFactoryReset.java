/*
 * A FactoryResetCommand variant that refuses to enable full factory reset and always clears both
 * wipe options. Whatever flags callers pass to applyWipeSettings, it is applied with retail and
 * on-premises device support both off. isFactoryResetEnabled applies those settings as a side
 * effect before reporting true.
 */
package device.control;

import android.os.UserManager;

import com.google.inject.Inject;

import app.featurecontrol.WorkProfileWipeMessageProvider;
import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePolicyFactoryReset extends FactoryResetCommand {
    private static final Logger logger = LoggerFactory.getLogger(DevicePolicyFactoryReset.class);

    @Inject
    public DevicePolicyFactoryReset(
            DevicePolicyManagerHandler devicePolicyManagerHandler,
            UserManager userManager,
            WorkProfileWipeMessageProvider workProfileWipeMessageProvider,
            Pipeline commandPipeline,
            AdminContext adminContext) {
        super(devicePolicyManagerHandler, userManager, workProfileWipeMessageProvider, commandPipeline, adminContext);
    }

    @Override
    public boolean setFactoryResetEnabled(boolean isAllowed) {
        logger.debug("Full factory reset is not supported");
        // Returns false for every input, so callers see that enabling or disabling full reset had
        // no effect.
        return false;
    }

    @Override
    public void applyWipeSettings(boolean keepRetailDeviceSupport, boolean keepOnPremDeviceSupport) throws DeviceCommandException {
        // The caller's flags are ignored and the parent always receives false for both.
        super.applyWipeSettings(false, false);
    }

    @Override
    public boolean isFactoryResetEnabled() throws DeviceCommandException {
        // The settings are applied before answering, so any DeviceCommandException from applying
        // them reaches the caller instead of the true result.
        applyWipeSettings(false, false);
        return true;
    }
}
