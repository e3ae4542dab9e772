/*
 * KnoxWipeHandler for Samsung devices whose wipe call goes to the device policy manager handler.
 * The constructor passes all ten collaborators to the superclass and keeps its own reference to
 * the policy manager handler, so callWipeData can use it. A static block creates the logger when
 * the class loads.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import audit.AuditSink;
import eventlog.EventLogger;
import execution.Pipeline;

public final class SamsungWipeHandler extends KnoxWipeHandler {

    public static final Companion Companion = new Companion();
    private static final Logger logger;
    private final DevicePolicyManagerHandler devicePolicyManager;

    static {
        logger = LoggerFactory.getLogger(SamsungWipeHandler.class);
    }

    @Inject
    public SamsungWipeHandler(
            Context context,
            DeviceSecurityPolicy securityPolicy,
            AdminContext adminContext,
            SdCardManager sdCardManager,
            EventLogger journal,
            DevicePolicyManagerHandler devicePolicyManager,
            DeviceActions deviceManager,
            RestrictionPolicy restrictionPolicy,
            Pipeline executionPipeline,
            AuditSink auditLogger
    ) {
        super(
                context, securityPolicy, adminContext, sdCardManager, journal, devicePolicyManager, deviceManager, restrictionPolicy, executionPipeline, auditLogger);
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * The flags are passed to wipeDevice unchanged, so a value such as 1 reaches the policy
     * manager exactly as given. Nothing here branches on the flags.
     */
    @Override
    public void callWipeData(int flags) {
        logger.debug("Call wipeDevice({})", flags);
        this.devicePolicyManager.wipeDevice(flags);
    }

    /**
     * Empty holder whose private constructor leaves the public Companion field as its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
