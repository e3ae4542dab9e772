/*
 * Stops every process of a package by delegating to the vendor policy manager's
 * stopProcessByPackage with the device admin component.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stops applications through the Galmerio device policy.
 */
public class GalmerioApplicationStopManager implements ApplicationStopManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GalmerioApplicationStopManager.class);
    private final MdmPolicyManager mdmPolicyManager;
    private final ComponentName deviceAdmin;

    @Inject
    public GalmerioApplicationStopManager(MdmPolicyManager mdmPolicyManager, @Admin ComponentName deviceAdmin) {
        this.mdmPolicyManager = mdmPolicyManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean stopApplication(String packageName) {
        LOGGER.debug("Stopping application");
        // Returns the policy manager's boolean unchanged; the debug message does not include the
        // package name.
        return mdmPolicyManager.stopProcessByPackage(deviceAdmin, packageName);
    }
}
