/*
 * Wraps the inherited activation start so that a provisioned-state observer is registered before
 * the inherited flow launches from the given activity.
 */
package afw.provisioning;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.agent2.PhoneIdentifiers;
import app.kickoff.ProvisionedObserverRegistrar;
import app.prefs.AfwPreferences;
import app.util2.Toggleable;

/**
 * Adds observer registration to the base activation flow. All other behaviour comes from
 * ManagedProfileProvisioner.
 */
public class DeviceAdminActivation extends ManagedProfileProvisioner {
    private final ProvisionedObserverRegistrar registrar;


    @Inject
    public DeviceAdminActivation(final PhoneIdentifiers phoneIdentifiers,
                                 final UserManager userManager,
                                 final Toggleable toggleable,
                                 @Admin final ComponentName adminComponentName,
                                 final DevicePolicyManager devicePolicyManager,
                                 final AfwPreferences afwPreferences,
                                 final ProvisionedObserverRegistrar registrar) {
        // All dependencies except the registrar are passed through unchanged to the superclass.
        super(phoneIdentifiers, userManager, toggleable, adminComponentName, devicePolicyManager, afwPreferences);
        this.registrar = registrar;
    }

    @Override
    public void startFromString(final Activity activity, final int requestCode, final String value) {
        // Registration comes first, so the observer is in place before the superclass starts
        // anything; each call registers again, with no check for an earlier registration.
        registrar.registerObserver();
        super.startFromString(activity, requestCode, value);
    }

}
