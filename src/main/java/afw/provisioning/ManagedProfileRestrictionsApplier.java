/*
 * Extends the device restriction set for a managed profile by appending
 * DISALLOW_REMOVE_MANAGED_PROFILE to the parent's user restrictions. The global settings, the
 * debugging rule and the order of application are all inherited unchanged.
 */
package afw.provisioning;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;

import app.util2.Toggleable;

/**
 * Applies AfW user restrictions for managed work space. This will apply user restrictions specific
 * for DPC user profile.
 * - remove managed profile
 */
public class ManagedProfileRestrictionsApplier extends DeviceRestrictionsApplier {

    @Inject
    public ManagedProfileRestrictionsApplier(@Admin final ComponentName adminComponent,
                                             final DevicePolicyManager devicePolicyManager,
                                             final Toggleable provisionState) {
        super(adminComponent, devicePolicyManager, provisionState);
    }

    @Override
    protected List<String> getUserRestrictionsToAdd() {
        // The parent's list comes from Arrays.asList and is fixed-size, so add would throw
        // UnsupportedOperationException. Copying into an ArrayList first also leaves the parent's
        // static array untouched.
        List<String> userRestrictions = new ArrayList<>(super.getUserRestrictionsToAdd());
        // Appended after the three parent restrictions, so it is added last when the parent loops
        // over the list.
        userRestrictions.add(UserManager.DISALLOW_REMOVE_MANAGED_PROFILE);
        return userRestrictions;
    }

}
