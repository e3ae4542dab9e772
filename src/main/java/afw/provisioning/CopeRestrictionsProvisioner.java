/*
 * Applies the managed-profile restriction set on COPE devices and records in AfwPreferences that
 * it did so. Because it extends ManagedProfileRestrictionsApplier, the set also includes
 * DISALLOW_REMOVE_MANAGED_PROFILE. It still runs on the provisioning messages inherited from
 * DeviceRestrictionsApplier. It also runs at post-startup, but only while the flag is unset.
 */
package afw.provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.prefs.AfwPreferences;
import app.util2.Toggleable;

/**
 * Applies AfW user restrictions for COPE device.
 * - Set preference
 */
public class CopeRestrictionsProvisioner extends ManagedProfileRestrictionsApplier {

    private static final Logger logger = LoggerFactory.getLogger(CopeRestrictionsProvisioner.class);

    private final AfwPreferences afwPreferences;

    @Inject
    public CopeRestrictionsProvisioner(@Admin final ComponentName adminComponent,
                                       final DevicePolicyManager devicePolicyManager,
                                       final Toggleable toggleable,
                                       final AfwPreferences afwPreferences) {
        super(adminComponent, devicePolicyManager, toggleable);
        this.afwPreferences = afwPreferences;
    }

    @Override
    protected void applyHardwareSecurityRestrictions() {
        logger.warn("Apply cope default user restrictions");
        // The flag is set before the parent applies anything. Any later call through
        // applyOnStartup is therefore skipped once this point has been reached. Calls from the
        // inherited provisioning messages still apply every time.
        afwPreferences.setCopeDefaultRestrictionsApplied(true);

        super.applyHardwareSecurityRestrictions();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void applyOnStartup() {
        // This guard applies only to the startup message; onProvisioningComplete calls
        // applyHardwareSecurityRestrictions without checking the flag.
        if (afwPreferences.isCopeDefaultRestrictionsApplied()) {
            logger.warn("Cope default user restrictions were already applied after startup");
            return;
        }
        applyHardwareSecurityRestrictions();
    }


}
