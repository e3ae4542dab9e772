/*
 * Clears a package's data by calling LGMDMManager.wipeApplicationData with the injected admin
 * component. It returns true when the call returns. Any RuntimeException is wrapped in
 * ManagerGenericException, so callers see either true or an exception and never false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application data wipe.
 *
 */
public class GalbeRiaApplicationDataWipeManager implements ApplicationDataWipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GalbeRiaApplicationDataWipeManager.class);

    private final LGMDMManager mdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    public GalbeRiaApplicationDataWipeManager(final LGMDMManager mdmManager,
                                           @Admin final ComponentName deviceAdmin) {
        this.mdmManager = mdmManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean wipeApplicationData(final String packageName) throws ManagerGenericException {
        try {
            // Logged before the vendor call, so the attempt shows in the log even when the call
            // throws.
            LOGGER.info("wiping application data: package={}", packageName);
            mdmManager.wipeApplicationData(deviceAdmin, packageName);
            return true;
        } catch (final RuntimeException e) {
            // The original RuntimeException is kept as the cause, so the vendor's failure reason
            // reaches the caller's handler.
            throw new ManagerGenericException("Wipe application data failed", e);
        }
    }

}
