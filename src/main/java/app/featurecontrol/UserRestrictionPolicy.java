/*
 * Answers isEnabled through UserManager rather than the DevicePolicyManager the parent receives.
 * It passes the admin component and policy manager to UserRestrictionPolicyBase and keeps only the
 * UserManager.
 */
package app.featurecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import devicepolicy2.RestrictionType;

public class UserRestrictionPolicy extends UserRestrictionPolicyBase {

    private final UserManager userManager;

    @Inject
    public UserRestrictionPolicy(@Admin final ComponentName adminComponent,
                                 final DevicePolicyManager devicePolicyManager,
                                 final UserManager userManager) {
        super(adminComponent, devicePolicyManager);

        this.userManager = userManager;
    }

    @Override
    public boolean isEnabled(final RestrictionType key) {
        // The RestrictionType is mapped to a key by the inherited getRestrictionKey. The check
        // covers the user's effective restrictions, so it can be true for a restriction this admin
        // never set.
        return userManager.hasUserRestriction(getRestrictionKey(key));
    }
}
