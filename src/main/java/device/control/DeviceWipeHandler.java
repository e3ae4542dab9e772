/*
 * FactoryResetCommand whose wipe step always calls wipeDevice on the device policy manager
 * handler, whatever the flags. It keeps its own reference to the same handler it passes to the
 * superclass, so the override can reach it.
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

public final class DeviceWipeHandler extends FactoryResetCommand {

    public static final Companion Companion = new Companion();
    private static final Logger logger;
    private final DevicePolicyManagerHandler devicePolicyManager;

    static {
        logger = LoggerFactory.getLogger(DeviceWipeHandler.class);
    }

    @Inject
    public DeviceWipeHandler(
            DevicePolicyManagerHandler devicePolicyManager,
            UserManager userManager,
            WorkProfileWipeMessageProvider wipeMessageStorage,
            Pipeline executionPipeline,
            AdminContext adminContext
    ) {
        super(devicePolicyManager, userManager, wipeMessageStorage, executionPipeline, adminContext);
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * The reason argument is ignored and only the flags reach wipeDevice. WipeDataHandler differs:
     * it passes the reason on when the lowest flag bit is clear.
     */
    @Override
    protected void wipeData(int flags, CharSequence reason) {
        logger.debug("Call wipeDevice({})", flags);
        this.devicePolicyManager.wipeDevice(flags);
    }

    /**
     * Empty holder with a private constructor; its only instance is the public Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
