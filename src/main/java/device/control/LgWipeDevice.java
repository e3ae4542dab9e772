/*
 * Wipes an LG device through the vendor MDM manager. It plugs into the wipe task of
 * WorkProfileWipeDevice by overriding wipeDataInternal. Before requesting the wipe, it makes sure
 * the vendor policy lets this admin component wipe.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;

import execution.Pipeline;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LG Device wipe device implementation.
 */
public class LgWipeDevice extends WorkProfileWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(LgWipeDevice.class);

    private final LGMDMManager galberiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgWipeDevice(LGMDMManager galberiaManager,
                        @Admin ComponentName adminComponent,
                        DevicePolicyManager devicePolicyManager,
                        AdminContext adminContext,
                        Pipeline taskRunner) {
        super(devicePolicyManager, adminContext, taskRunner);
        this.galberiaManager = galberiaManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Reads the vendor allow-wipe flag for the admin and sets it to true only when it is false. A
     * runtime failure is logged and swallowed, so the wipe below is still tried.
     */
    private void enableWipeIfNeeded() {
        try {
            boolean wipeAllowed = galberiaManager.getAllowWipeData(adminComponent);
            if (!wipeAllowed) {
                galberiaManager.setAllowWipeData(adminComponent, true);
                LOG.debug("Wipe was not allowed, enabling wipe from this component ..");
            }
        } catch (RuntimeException e) {
            LOG.error("Failed to check/set wipe allowed", e);
        }
    }

    @Override
    void wipeDataInternal() throws DeviceCommandException {
        enableWipeIfNeeded();
        try {
            // Flags 0 passes no extra wipe options; a runtime failure becomes a checked
            // DeviceCommandException for the caller.
            galberiaManager.wipeData(0);
        } catch (RuntimeException e) {
            throw new DeviceCommandException("Failed to wipe internal storage", e);
        }
    }
}
