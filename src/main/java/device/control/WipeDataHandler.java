/*
 * FactoryResetCommand whose wipe step chooses between a full device wipe and a data wipe based on
 * the flags. Only the data wipe receives the reason text. The override uses its own reference to
 * the policy manager handler, which is also passed to the superclass.
 */
package device.control;

import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.WorkProfileWipeMessageProvider;
import execution.Pipeline;

public final class WipeDataHandler extends FactoryResetCommand {

    public static final Companion Companion = new Companion();
    private static final Logger logger;
    private final DevicePolicyManagerHandler devicePolicyManager;

    static {
        logger = LoggerFactory.getLogger(WipeDataHandler.class);
    }

    @Inject
    public WipeDataHandler(
            DevicePolicyManagerHandler devicePolicyManager,
            UserManager userManager,
            WorkProfileWipeMessageProvider wipeMessageStorage,
            Pipeline executionPipeline,
            AdminContext adminContext
    ) {
        super(devicePolicyManager, userManager, wipeMessageStorage, executionPipeline, adminContext);
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void wipeData(int flags, CharSequence reason) {
        // bit 1 of the flags asks for a full device wipe
        if ((flags & 1) != 0) {
            // The tested bit has value 1, the same as WipeConstants.FLAG_WIPE_DATA. Flags 3 go to
            // wipeDevice(3), flags 2 go to wipeData(2, reason), and the flags are always forwarded
            // unchanged.
            logger.debug("Call wipeDevice({})", flags);
            this.devicePolicyManager.wipeDevice(flags);
        } else {
            logger.debug("Call wipeData({})", flags);
            this.devicePolicyManager.wipeData(flags, reason);
        }

    }

    /**
     * Empty holder; the private constructor leaves the public Companion field as its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
